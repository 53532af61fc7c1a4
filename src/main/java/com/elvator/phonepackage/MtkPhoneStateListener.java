/*
 * Handles call state for one SIM slot in the same way as the other per-slot listeners. It reads
 * the slot's operator name through a vendor telephony extension class loaded by reflection. Any
 * reflection failure, including the class being absent, leaves the result empty.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MtkPhoneStateListener extends PhoneStateListener {
    private Context context = null;
    private int slot = -1;

    /**
     * sl is the slot passed on to the incoming-call announcement and used for the operator lookup.
     */
    public MtkPhoneStateListener(Context c, int sl) {
        context = c;
        slot = sl;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
                BlacklistManager.muteRinger(context, incomingNumber);
            } else {
                CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Offhook sets the shared in-call flag and idle clears it; any other state leaves it
            // unchanged.
            BlacklistManager.silenced = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            BlacklistManager.silenced = false;
        }
    }

    public static String getOperatorName(Context context, int slot) {
        String operatorName = "";
        try {
            @SuppressLint("PrivateApi")
            Class<?> teleManagerEx = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            // getDefault is static, so it is invoked with a null target.
            Object teleMgEx = teleManagerEx.getMethod("getDefault").invoke(null);
            Class<?> cls = teleMgEx.getClass();
            // The slot is passed as an int argument rather than by choosing a separate service.
            String networkOperatorName = (String) cls.getMethod("getNetworkOperatorName", int.class).invoke(teleMgEx, slot);
            // When the name contains the checked text, its first two characters are dropped.
            // Otherwise the carrier is derived from the subscriber id for that slot.
            if (networkOperatorName != null && networkOperatorName.contains("中国")){
                operatorName = networkOperatorName.substring(2);
            }else{
                String IMEI = (String)cls.getMethod("getSubscriberId", int.class).invoke(teleMgEx, slot);
                operatorName = PhoneUtil.getCarrierName(IMEI);
            }
        } catch (Exception e) {
        }
        return operatorName;
    }

}
