package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the call service after boot. justBooted tells the service that the telephony state is
 * still settling, so it waits longer before registering its call-state listeners.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    public static boolean justBooted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            justBooted = true;
            context.startService(new Intent(context, PhoneCallService.class));
        }
    }
}
