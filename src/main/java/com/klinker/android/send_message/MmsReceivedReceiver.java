package com.klinker.android.send_message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Base of the receiver told about a downloaded MMS. The broadcast carries the stored message's
 * uri as its data; without one it reports the error extra instead.
 */
public abstract class MmsReceivedReceiver extends BroadcastReceiver {

    public static final String MMS_RECEIVED = "com.klinker.android.messaging.MMS_RECEIVED";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri messageUri = intent.getData();
        if (messageUri != null) {
            onMessageReceived(context, messageUri);
        } else {
            onError(context, intent.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
    }

    public abstract void onMessageReceived(Context context, Uri messageUri);

    public abstract void onError(Context context, String error);
}
