/*
 * Watches call state for one SIM slot and, on ringing, announces the caller for that slot unless
 * the number is blocked. One instance may run per slot, so each checks that the ringing belongs to
 * its own slot before calling CustomBroadcastReceiver.announceSimIncoming. The static helpers read
 * a slot's carrier name through reflected telephony methods. Off-hook and idle states set and
 * clear the shared BlacklistManager.silenced flag.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;

import java.lang.reflect.Method;

public class MsimStateListener extends PhoneStateListener {
	private Context context = null;
	private int slot = -1;

	public MsimStateListener(Context context, int slot) {
		this.context = context;
		this.slot = slot;
	}
	
    /**
     * Slot 1 reads the phone2 service and any other slot reads the phone service, calling
     * getNetworkOperatorName by reflection. A name containing 中国 is kept whole; otherwise the
     * carrier comes from the subscriber id through PhoneUtil.getCarrierName. Any failure,
     * including a missing service or method, gives the empty string.
     */
    public static String getSimCarrier(Context context, int slot) {
        String carrierName = "";
        
        try {
            Object tm = context.getSystemService(slot == 1 ? "phone2" : "phone");
            Class<?> c = tm.getClass();
            Method getNetworkOperatorNameMethod = c.getMethod("getNetworkOperatorName");
            String carrier = (String) getNetworkOperatorNameMethod.invoke(tm);
            if (carrier != null && carrier.contains("中国")) {
                carrierName = carrier;
            } else {
                Method getSubscriberIdMethod = c.getMethod("getSubscriberId");
                String imsi = (String) getSubscriberIdMethod.invoke(tm);
                carrierName = PhoneUtil.getCarrierName(imsi);
            }
        } catch (Exception e) {
        }

        return carrierName;
    }
    
    /**
     * Same lookup through the slot-indexed getNetworkOperatorNameDs and getSubscriberIdDs, except
     * that a matching operator name loses its first two characters; failures give the empty
     * string.
     */
    public static String getDsCarrier(Context context, int slot) {
        String carrierName = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = tm.getClass();
            Method getNetworkOperatorNameMethod = c.getMethod("getNetworkOperatorNameDs", int.class);
            String carrier = (String) getNetworkOperatorNameMethod.invoke(tm, slot);
            if (carrier != null && carrier.contains("中国")) {
                carrierName = carrier.substring(2);
            } else {
                Method getSubscriberIdMethod = c.getMethod("getSubscriberIdDs", int.class);
                String imsi = (String) getSubscriberIdMethod.invoke(tm, slot);
                carrierName = PhoneUtil.getCarrierName(imsi);
            }
        } catch (Exception e) {
        }
        return carrierName;
    }

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		if (state == TelephonyManager.CALL_STATE_RINGING) {
			// A blocked caller only has the ringer muted and is never announced.
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			}

			if (SimContactManager2.getPhoneMode(context) == SimContactManager2.PHONE_MODE_DS) {
			    // 双开模式下必须判断响铃的是不是目标卡
				try {
                    // The phone_msim binder is fetched from ServiceManager by reflection. Any
                    // exception, or isRinging returning false for this slot, means no
                    // announcement.
                    Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                            .invoke(null, "phone_msim");
                    ITelephonyMSim mTelephonyMSim = ITelephonyMSim.Stub.asInterface((IBinder) binder);
                    if (mTelephonyMSim.isRinging(slot)) {
                        CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
                    }
                } catch (Exception e) {
                }
			} else {
			    // This system setting is read as the ringing slot. With -1 (unknown), each listener
			    // announces its own slot.
			    int subId = Settings.System.getInt(context.getContentResolver(),
                        "android.wallpaper.settings_systemui_transparency", -1);
			    if (subId == -1 || subId == slot) {
			        CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			    }
			}

		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			// These writes are static, so they are shared by every listener instance.
			BlacklistManager.silenced = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			BlacklistManager.silenced = false;
		}
	}
}
