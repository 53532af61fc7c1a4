/*
 * Listens for call-state changes on one SIM slot and reads that slot's operator name through
 * slot-indexed phone-service methods found by reflection. A ringing call from a number blocked for
 * calls is muted, and any other ringing call is announced with the slot. Off hook and idle set and
 * clear BlacklistManager.silenced.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class GeminiSimInfo extends PhoneStateListener {

	/**
	 * Three operator codes map to fixed short names. A name containing the two-character prefix
	 * loses its first two characters. Any other name, including null, is replaced by the carrier
	 * derived from the IMSI. Any reflection failure leaves whatever result held.
	 */
	public static String getGeminiOperatorName(Context context, int id) {
		String result = "";
		try {
			Object obj = context.getSystemService("phone");
			Class<?> cls = obj.getClass();
			Method method = cls.getMethod("getNetworkOperatorNameGemini", int.class);
			result = (String) method.invoke(obj, id);
			if ("CMCC".equalsIgnoreCase(result)) {
				result =  "移动";
			} else if ("CUCC".equalsIgnoreCase(result)) {
				result =  "联通";
			} else if ("CTCC".equalsIgnoreCase(result)) {
				result =  "电信";
			} else {
				if (result != null && result.contains("中国")) {
					result = result.substring(2);
				} else {
					method = cls.getMethod("getSubscriberIdGemini", int.class);
					String imsi = (String) method.invoke(obj, id);
					result = PhoneUtil.getCarrierName(imsi);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public GeminiSimInfo(Context context, int id) {
		this.context = context;
		this.slot = id;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			} else {
				CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			BlacklistManager.silenced = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			BlacklistManager.silenced = false;
		}
	}

	private Context context = null;
	private int slot = -1;
}
