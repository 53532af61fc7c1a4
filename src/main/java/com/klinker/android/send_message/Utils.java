package com.klinker.android.send_message;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

/**
 * Helpers for the message sender.
 */
public class Utils {

    /**
     * The id of the conversation thread holding exactly these recipients; the telephony provider
     * creates the thread when there is none yet.
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        return Telephony.Threads.getOrCreateThreadId(context, recipients);
    }
}
