/*
 * Handles call state for one SIM slot and reads that slot's operator name. getOperatorName uses
 * the telephony service registered under a slot-specific service name and calls its methods by
 * reflection. Any failure along the way yields an empty string.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Handles call state for one SIM slot. Blocked numbers are rejected and never announced, and the
 * global in-call flag, BlacklistManager.silenced, follows offhook and idle.
 */
public class DualSimPhoneStateListener extends PhoneStateListener {
    private Context context = null;
    private int slot = -1;

    /**
     * sl is the slot index passed on to the incoming-call announcement.
     */
    public DualSimPhoneStateListener(Context c, int sl) {
        context = c;
        slot = sl;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // Blocking is always checked with 0 as the second argument, whatever this listener's
            // slot is.
            if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
                BlacklistManager.muteRinger(context, incomingNumber);
            } else {
                CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            BlacklistManager.silenced = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            BlacklistManager.silenced = false;
        }
    }

    public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try {
            @SuppressLint("WrongConstant")
            Object obTelephonyManager = context.getSystemService(slot == 1 ? "phone1" : "phone0");
            Class<?> clsTelephonyManager = obTelephonyManager.getClass();
            String networkOperatorName = (String)clsTelephonyManager.getMethod("getNetworkOperatorName").invoke(obTelephonyManager);
            // When the network name contains the checked text, its first two characters are
            // dropped. Otherwise the carrier is derived from the value returned by
            // getSubscriberId.
            if (networkOperatorName != null && networkOperatorName.contains("中国")){
                operatorName = networkOperatorName.substring(2);
            }else{
                String IMEI = (String)clsTelephonyManager.getMethod("getSubscriberId").invoke(obTelephonyManager);
                operatorName = PhoneUtil.getCarrierName(IMEI);
            }
        } catch (Exception e) {
        }
        return operatorName;
    }
}
