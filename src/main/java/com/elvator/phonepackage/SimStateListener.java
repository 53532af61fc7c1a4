/*
 * Per-slot call-state listener for systems whose subscription ids are long values. The constructor
 * resolves the slot to a subscription id and writes it by reflection into PhoneStateListener's
 * mSubId field, so the listener follows that subscription. On ringing it announces the caller
 * unless the number is blocked. getCarrierName reads a slot's operator name through long-parameter
 * methods.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SimStateListener extends PhoneStateListener {
    private Context context = null;
    private int subId = -1;
    
    // the field is set through reflection with a long value
    private static final Field subIdField = MsimSimInfo.findField(PhoneStateListener.class, "mSubId");

    /**
     * The subId argument is used as a slot for getSubscriptionIdForSlot. Without the mSubId field
     * the listener cannot be bound, so construction fails with UnsupportedOperationException.
     */
    public SimStateListener(Context context, int subId) {
        this.context = context;
        this.subId = subId;
        
        if (subIdField != null) {
            if (!subIdField.isAccessible()) {
                subIdField.setAccessible(true);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        
        long realSubId = PhoneUtil.getSubscriptionIdForSlot(context, subId);
        MsimSimInfo.setFieldValue(this, subIdField, realSubId);
    }

    public static String getCarrierName(Context context, int subId) {
        String carrierName = "";

        long realSubId = PhoneUtil.getSubscriptionIdForSlot(context, subId);
        // A slot with no subscription gives the empty string without touching TelephonyManager.
        if (realSubId == -1) {
            return carrierName;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cls = tm.getClass();
            Method getNetworkOperatorNameMethod = cls.getMethod("getNetworkOperatorName", long.class);
            String networkOperatorName = (String) getNetworkOperatorNameMethod.invoke(tm, realSubId);
            // An operator name containing 中国 loses its first two characters, and anything else
            // falls back to the subscriber id lookup. Exceptions are printed and give the empty
            // string.
            if ((networkOperatorName != null) && (networkOperatorName.contains("中国"))) {
                carrierName = networkOperatorName.substring(2);
            } else {
                Method getSubscriberIdMethod = cls.getMethod("getSubscriberId", long.class);
                String imsi = (String) getSubscriberIdMethod.invoke(tm, realSubId);
                carrierName = PhoneUtil.getCarrierName(imsi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return carrierName;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
                BlacklistManager.muteRinger(context, incomingNumber);
                return;
            }

            String number = incomingNumber;
            int subId = this.subId;
            // If this slot has no subscription, the other of two slots is announced: 1 - 0 is 1,
            // and 1 - 1 is 0.
            if (PhoneUtil.getSubscriptionIdForSlot(context, subId) == -1) {
                subId = 1 - this.subId;
            }

            CustomBroadcastReceiver.announceSimIncoming(context, subId, number);

        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            BlacklistManager.silenced = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            BlacklistManager.silenced = false;
        }
    }
}
