/*
 * Handles dual-SIM call state through a vendor listener that reports a SIM id, with the same
 * blocking and in-call flag handling as the per-slot listeners. For SIM id 2 it also rebroadcasts
 * the state to CustomBroadcastReceiver as an explicit intent carrying a standard phone-state extra
 * value. getOperatorName reads a slot's operator through the vendor telephony manager by
 * reflection and returns an empty string on any failure.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yulong.android.telephony.CPPhoneStateListener;

public class YulongPhoneStateListener extends CPPhoneStateListener {
    private Context context = null;

    public YulongPhoneStateListener(Context c) {
        context = c;
    }

    @Override
    public void onDualCallStateChanged(int state, String incomingNumber, int simID) {
        super.onDualCallStateChanged(state, incomingNumber, simID);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
                BlacklistManager.muteRinger(context, incomingNumber);
                // A blocked call returns here, before the rebroadcast below, so no ringing
                // broadcast is sent for it.
                return;
            } else {
                // The SIM id minus one is passed as the slot, so SIM id 2 becomes slot 1.
                CustomBroadcastReceiver.announceSimIncoming(context, simID - 1, incomingNumber);
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            BlacklistManager.silenced = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            BlacklistManager.silenced = false;
        }

        // Only the second SIM is rebroadcast. The incoming number is attached only when ringing,
        // and any state other than ringing, offhook or idle returns without sending.
        if (simID == 2) {
            String extra = null;
            Intent intent = new Intent("com.elvator.phonepackage.callstatechangeext");
            // Naming the receiver class makes the broadcast explicit, so it goes only to this
            // app's receiver.
            intent.setClassName(context, CustomBroadcastReceiver.class.getName());
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                intent.putExtra("incoming_number", incomingNumber);
                extra = TelephonyManager.EXTRA_STATE_RINGING;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                extra = TelephonyManager.EXTRA_STATE_OFFHOOK;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                extra = TelephonyManager.EXTRA_STATE_IDLE;
            } else {
                return;
            }
            intent.putExtra("state", extra);
            context.sendBroadcast(intent);
        }
    }

    public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try {
            Class<?> clsTelephonyManager = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
            // getDefault is static; the slot is then passed to the dual-SIM getters.
            Object obTelephonyManager = clsTelephonyManager.getMethod("getDefault").invoke(null);
            String networkOperatorName = (String) clsTelephonyManager.getMethod("getDualNetworkOperatorName", int.class).invoke(obTelephonyManager, slot);
            // When the name contains the checked text, its first two characters are dropped.
            // Otherwise the carrier is derived from the dual subscriber id for that slot.
            if (networkOperatorName != null && networkOperatorName.contains("中国")) {
                operatorName = networkOperatorName.substring(2);
            } else {
                String IMEI = (String) clsTelephonyManager.getMethod("getDualSubscriberId", int.class).invoke(obTelephonyManager, slot);
                operatorName = PhoneUtil.getCarrierName(IMEI);
            }
        } catch (Exception e) {
        }
        return operatorName;
    }
}
