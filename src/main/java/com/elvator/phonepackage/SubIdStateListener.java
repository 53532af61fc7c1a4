/*
 * Per-slot call-state listener for systems with int subscription ids, bound by writing the
 * resolved id into PhoneStateListener's mSubId field by reflection. On ringing, a blocked caller
 * is rejected by scheduling an end-call broadcast and a call-log deletion on
 * PhoneCallService.listenHandler. Any other caller is recorded in the static fields and announced.
 * callState links these steps: the delayed hang-up checks it, so a call that has stopped ringing
 * is not ended. Idle and off-hook update the shared BlacklistManager.silenced flag.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SubIdStateListener extends PhoneStateListener {
    private Context context = null;
    private int slot = -1;
    /**
     * Last state this listener saw, read by the delayed hang-up 500 ms after ringing starts.
     */
    private int callState = 0;
    
    /**
     * Shared by all listeners, so the latest announced call overwrites the values from any slot.
     */
    public static int lastIncomingSlot = 0;
    public static String lastIncomingNumber;

    private static final Field subIdField = MsimSimInfo.findField(PhoneStateListener.class, "mSubId");

    /**
     * Binds like SimStateListener but with an int id, and throws UnsupportedOperationException
     * when mSubId is not found.
     */
    public SubIdStateListener(Context context, int slot) {
        this.context = context;
        this.slot = slot;
        
        if (subIdField != null) {
            if (!subIdField.isAccessible()) {
                subIdField.setAccessible(true);
            }
        } else {
            throw new UnsupportedOperationException();
        }

        int realSubId = PhoneUtil.getSubscriptionIdForSlot(context, slot);
        MsimSimInfo.setFieldValue(this, subIdField, realSubId);
    }

    public static String getCarrierName(Context context, int slot) {
        String carrierName = "";

        int realSubId = PhoneUtil.getSubscriptionIdForSlot(context, slot);
        if (realSubId == -1) {
            return carrierName;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cls = tm.getClass();
            Method getNetworkOperatorNameMethod = cls.getMethod("getNetworkOperatorName", int.class);
            String networkOperatorName = (String) getNetworkOperatorNameMethod.invoke(tm, realSubId);
            // The exact name China Telecom returns a fixed name at once. Other names containing 中国
            // and no comma lose their first two characters, and the rest fall back to the
            // subscriber id.
            if (networkOperatorName != null && networkOperatorName.equals("China Telecom")) {
                return "电信";
            } else if ((networkOperatorName != null) && (networkOperatorName.contains("中国")) && (!networkOperatorName.contains(","))) {
                carrierName = networkOperatorName.substring(2);
            } else {
                Method getSubscriberIdMethod = cls.getMethod("getSubscriberId", int.class);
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
        callState = state;
        
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
                // silenced is already true during a call, or after an earlier ringing callback for
                // a blocked number. The hang-up and log deletion are therefore scheduled at most
                // once until the next idle state.
                if (BlacklistManager.silenced) {
                    return;
                }
                
                BlacklistManager.silenced = true;
                // listenHandler must already exist; the hang-up runs after 500 ms and the log
                // deletion after 1000 ms.
                Handler handler = PhoneCallService.listenHandler;
                handler.postDelayed(() -> {// 挂断
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        // callEndSuppressed is set before the broadcast that asks the target
                        // package to end the call.
                        CustomBroadcastReceiver.callEndSuppressed = true;
                        Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                        intent.setPackage("com.elvator.dmoption");
                        intent.putExtra("so", "endCall");
                        context.sendBroadcast(intent);
                    }
                }, 500);
                handler.postDelayed(() -> BlacklistManager.deleteCallLog(context, incomingNumber), 1000);
                return;
            }

            String number = incomingNumber;
            
            int subId = this.slot;
            // Falls back to the other of two slots, since 1 - slot maps 0 to 1 and 1 to 0.
            if (PhoneUtil.getSubscriptionIdForSlot(context, subId) == -1) { // illegal slot
                subId = 1 - this.slot;
            }

            lastIncomingSlot = subId;
            lastIncomingNumber = number;

            CustomBroadcastReceiver.announceSimIncoming(context, subId, number);

        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            BlacklistManager.silenced = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            BlacklistManager.silenced = false;
            
            // 开机后一段时间内清除通话状态
            if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceUtil.getBuildKey()) 
                    && SystemClock.elapsedRealtime() < 150000 
                    && PhoneCallManager.getInstance().getPhoneCallService() != null) {
                PhoneCallManager.getInstance().getPhoneCallService().clearState();
            }
        }
    }
}
