/*
 * Exposes three integer resource identifiers as constants, each assigned once in the static
 * initializer.
 */
package com.klinker.android.send_message;

/**
 * Resource ids used by the sender.
 */
public final class ResourceIds {

    public static final int mms_config;
    public static final int apns;
    public static final int provider_paths;

    static {
        mms_config = 2131755009;
        apns = 2131755008;
        provider_paths = 2131755010;
    }

}
