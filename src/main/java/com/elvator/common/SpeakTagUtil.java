package com.elvator.common;

/**
 * The tag put in front of every text sent to the speak service, telling the service which app
 * speaks; SpeakManager builds it once as "[dm" + appCode + "]".
 */
public class SpeakTagUtil {

    public static String tag = null;

    public static String appCode = null;

    /**
     * The app code is the package name part after "com.elvator.", e.g. "phonepackage" for
     * com.elvator.phonepackage.kc.
     */
    public static String getAppCode(String packageName) {
        String code = packageName;
        if (code.startsWith("com.elvator.")) {
            code = code.substring("com.elvator.".length());
        }
        int dot = code.indexOf('.');
        return dot > 0 ? code.substring(0, dot) : code;
    }

    /**
     * Empty until the tag has been built.
     */
    public static String getPrefix() {
        return tag == null ? "" : tag;
    }
}
