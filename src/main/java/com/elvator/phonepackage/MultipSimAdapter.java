package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.util.Log;

import com.elvator.phonepackage.kc.R;

/**
 * Vendors keep the SIM of a call-log or SMS row in differently named columns. checkAdapter finds
 * the column each table has; the row's value is then turned into a slot (0 or 1) and its label.
 */
public class MultipSimAdapter {
	private static MultipSimAdapter instance;

	/** Candidate column names, the platform's own first. */
	private static final String[] SIM_COLUMNS = { "subscription_id", "sub_id", "sim_id", "simid",
			"subscription", "phone_id" };

	private boolean checked = false;
	private boolean mtkDevice = false;
	private String callColumnName = null;
	private String smsColumnName = null;
	/** Subscription ids of slot 0 and 1; -2 means not read yet. */
	private int simId0 = -2;
	private int simId1 = -2;

	public static MultipSimAdapter getInstance() {
		if (instance == null) {
			instance = new MultipSimAdapter();
		}
		return instance;
	}

	/**
	 * Looks up the SIM columns of the call log and of the SMS table once; clearCache makes the next
	 * call look again.
	 */
	public void checkAdapter(Context context) {
		if (checked) {
			return;
		}
		callColumnName = findColumn(context, CallLog.Calls.CONTENT_URI);
		smsColumnName = findColumn(context, Uri.parse("content://sms"));
		int phoneMode = SimContactManager2.getPhoneMode(context);
		mtkDevice = phoneMode == SimContactManager2.PHONE_MODE_GEMINI
				|| phoneMode == SimContactManager2.PHONE_MODE_MEDIATEK;
		checked = true;
	}

	private static String findColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			for (String name : SIM_COLUMNS) {
				if (cursor.getColumnIndex(name) != -1) {
					return name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Slot of the cursor's current row: the stored value is matched against the subscription ids
	 * of the two slots, and a value that is neither is taken as a slot index when it is 0 or 1.
	 * Without a SIM column the row counts as slot 0.
	 */
	public int getSlotId(Context context, Cursor cursor, boolean isSms) {
		checkAdapter(context);
		String column = isSms ? smsColumnName : callColumnName;
		if (column == null || cursor == null) {
			return 0;
		}
		int index = cursor.getColumnIndex(column);
		if (index == -1) {
			return 0;
		}
		int value;
		try {
			value = Integer.parseInt(cursor.getString(index));
		} catch (Exception e) {
			return 0;
		}
		if (value == getSimId0(context)) {
			return 0;
		}
		if (value == getSimId1(context)) {
			return 1;
		}
		return value == 1 ? 1 : 0;
	}

	/**
	 * Label of the row's card ("card 1"/"card 2"), or "" when fewer than two SIMs are active.
	 */
	public String getSlotDes(Context context, Cursor cursor, boolean isSms, int simCount) {
		if (simCount < 2) {
			return "";
		}
		return context.getString(getSlotId(context, cursor, isSms) == 0 ? R.string.card_1 : R.string.card_2);
	}

	/** Subscription id the message arrived on, or -1 when the platform does not say. */
	public int getSubId(SmsMessage sms) {
		if (sms == null) {
			return -1;
		}
		try {
			return (Integer) SmsMessage.class.getMethod("getSubId").invoke(sms);
		} catch (Throwable t) {
			return -1;
		}
	}

	public String getSms_column_name() {
		return smsColumnName;
	}

	public boolean isMtkDevice() {
		return mtkDevice;
	}

	public int getSimId0(Context context) {
		if (simId0 == -2) {
			simId0 = PhoneUtil.getSubscriptionIdForSlot(context, 0);
		}
		return simId0;
	}

	public int getSimId1(Context context) {
		if (simId1 == -2) {
			simId1 = PhoneUtil.getSubscriptionIdForSlot(context, 1);
		}
		return simId1;
	}

	/** SIM changes make the stored subscription ids stale. */
	public void resetSimId() {
		simId0 = -2;
		simId1 = -2;
	}

	public void clearCache() {
		checked = false;
		callColumnName = null;
		smsColumnName = null;
		resetSimId();
	}

	/** Logs what was found on this device. */
	public void sendTestData(Context context) {
		checkAdapter(context);
		Log.d("MultipSimAdapter", "call column:" + callColumnName + " sms column:" + smsColumnName
				+ " mtk:" + mtkDevice + " sim ids:" + getSimId0(context) + "," + getSimId1(context));
	}
}
