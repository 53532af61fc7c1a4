/*
 * Listens for call-state changes on one SIM slot on MIUI, muting blacklisted callers and otherwise
 * announcing the incoming call with its slot. getOperatorName reads a slot's operator name through
 * MIUI's telephony factory by reflection.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;

import java.lang.reflect.Method;

public class MiuiCallStateListener extends PhoneStateListener {

	private Context context = null;

	private int simSlot = -1;

	public MiuiCallStateListener(Context context, int sim) {
		this.context = context;
		this.simSlot = sim;
	}

	/**
	 * Calls getDefault(sim) on miui.telephony.TelephonyManagerFactory by reflection and asks the
	 * result for its network operator name. When that name is null or lacks the expected text, the
	 * name is derived from the subscriber id by PhoneUtil.getCarrierName. Any reflection or lookup
	 * failure returns an empty string.
	 */
	public static String getOperatorName(Context context, int sim) {
		String operatorName = "";
		try {

			Object tm;
			Class<?> TelephonyManagerFactory = Class.forName("miui.telephony.TelephonyManagerFactory");
			Method with = TelephonyManagerFactory
					.getMethod("getDefault", int.class);
			tm = with.invoke(null, sim);

			Class<?> TelephonyManager = tm.getClass();
			operatorName = (String) TelephonyManager.getMethod(
					"getNetworkOperatorName").invoke(tm);

			if (operatorName == null || (!operatorName.contains("中国"))) {
				String operatorId = (String) TelephonyManager.getMethod(
						"getSubscriberId").invoke(tm);
				operatorName = PhoneUtil.getCarrierName(operatorId);
			}
		} catch (Exception e) {
			operatorName = "";
		}

		return operatorName;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// States 1, 2 and 0 are TelephonyManager's ringing, off-hook and idle values; a blocked
		// number is muted and not announced.
		if (state == 1) {
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			}
			CustomBroadcastReceiver.announceSimIncoming(context, simSlot, incomingNumber);
		} else if (state == 2) {
			// silenced stays set while a call is off-hook and is cleared once the line is idle.
			BlacklistManager.silenced = true;
		} else if (state == 0) {
			BlacklistManager.silenced = false;
		}
	}
}
