/*
 * Listens for call-state changes on one SIM slot and mutes blacklisted callers. For an allowed
 * incoming call it records the slot and number in SubIdStateListener's shared static fields, then
 * announces it. getOperatorName looks up a slot's operator through the phone system service by
 * reflection.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class PhoneCallStateListener extends PhoneStateListener {
	
	private Context context = null;
	
	private int simSlot = -1;
	
	public PhoneCallStateListener(Context context, int sim) {
		this.context = context;
		this.simSlot = sim;
	}
	
	@SuppressWarnings("rawtypes")
	public static String getOperatorName(Context context, int sim) {
		String operatorName = "";
		try {
			Object telManager = null;
			
			// Slot 1 uses the service named "phone2" and any other value uses "phone"; the methods
			// are then looked up by reflection on that object's class.
			telManager = context.getSystemService(sim == 1 ? "phone2" : "phone");
			Class TelephonyManager = telManager.getClass();
			Method getNetworkOperatorName = TelephonyManager.getMethod("getNetworkOperatorName");
			operatorName = (String) getNetworkOperatorName.invoke(telManager);
			
			// Falls back to the carrier name derived from the subscriber id when the reported name
			// is null or lacks the expected text; any exception yields an empty string.
			if (operatorName == null || (!operatorName.contains("中国")) ) {
				Method getSubscriberId = TelephonyManager.getMethod("getSubscriberId");
				String operatorId = (String) getSubscriberId.invoke(telManager);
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
		
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// A blocked caller is muted and the method returns early, so neither the shared slot
			// and number nor the announcement is updated.
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			}
			// kept for the hang-up reply and the blacklist key, as the two-SIM listener keeps it
			SubIdStateListener.lastIncomingSlot = simSlot;
			SubIdStateListener.lastIncomingNumber = incomingNumber;
			CustomBroadcastReceiver.announceSimIncoming(context, simSlot, incomingNumber);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// silenced stays set while a call is off-hook and is cleared when the line returns to
			// idle.
			BlacklistManager.silenced = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			BlacklistManager.silenced = false;
			break;
		}
	}

}
