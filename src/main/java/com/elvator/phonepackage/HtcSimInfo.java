/*
 * Does the same SIM call-state work for phones with a static HtcTelephonyManager, reached by
 * reflection. Slots 0 and 1 are turned into that manager's main and sub phone types, which are
 * then passed to TelephonyManager methods that take an int.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class HtcSimInfo extends PhoneStateListener {
	public HtcSimInfo(Context context) {
		this.context = context;
	}

	/**
	 * Returns -1 when the class or method is missing or the call fails.
	 */
	public static int getDefMainPhoneType() {
		int result = -1;
		try {
			result = (Integer) Class.forName("com.htc.service.HtcTelephonyManager").getMethod("getDefMainPhoneType").invoke(null);
		} catch (Exception e) {
		}
		return result;
	}

	public static int getDefSubPhoneType() {
		int result = -1;
		try {
			result = (Integer) Class.forName("com.htc.service.HtcTelephonyManager").getMethod("getDefSubPhoneType").invoke(null);
		} catch (Exception e) {
		}
		return result;
	}

	public static String getOperatorName(Context context, int id) {
		String operatorName = "";
		try {
			// Slot 1 uses the sub phone type and any other id uses the main type. A failed lookup
			// passes -1 on.
			int i = id == 1 ? getDefSubPhoneType() : getDefMainPhoneType();
			Object obj = context.getSystemService("phone");
			Method method = null;
			// Falls back to the Ext variant when the int overload is missing. If both are missing,
			// the outer catch returns the empty string.
			try {
				method = TelephonyManager.class.getMethod("getNetworkOperatorName", int.class);
			} catch (Exception e) {
				method = TelephonyManager.class.getMethod("getNetworkOperatorNameExt", int.class);
			}
			operatorName = (String) method.invoke(obj, i);

			// The operator name, if it contains the two-character prefix, loses its first two
			// characters. Otherwise, including when it is null, the carrier name derived from the
			// IMSI replaces it.
			if (operatorName != null && operatorName.contains("中国")) {
				operatorName = operatorName.substring(2);
			} else {
				try {
					method = TelephonyManager.class.getMethod("getSubscriberId", int.class);
				} catch (Exception e) {
					method = TelephonyManager.class.getMethod("getSubscriberIdExt", int.class);
				}
				String imsi = (String) method.invoke(obj, i);
				operatorName = PhoneUtil.getCarrierName(imsi);
			}

		} catch (Exception exception) {
		}
		return operatorName;
	}

	/**
	 * Calls super.onCallStateChanged itself. A simId equal to the main phone type is announced as
	 * slot 0, and any other simId as slot 1.
	 */
	public void onCallStateChangedExt(int state, String incomingNumber, int simId) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			} else {
				int id = simId == HtcSimInfo.getDefMainPhoneType() ? 0 : 1;
				CustomBroadcastReceiver.announceSimIncoming(context, id, incomingNumber);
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
}
