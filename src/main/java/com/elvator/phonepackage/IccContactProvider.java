package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceUtil;

import java.lang.reflect.Method;

public class IccContactProvider implements ContactsOperator {

	private Uri pbr1Uri = Uri.parse("content://icc/pbr1");
	private Uri pbr2Uri = Uri.parse("content://icc/pbr2");
	private Uri adn1Uri = Uri.parse("content://icc/adn1");
	private Uri adn2Uri = Uri.parse("content://icc/adn2");

	private String[] projection = { "_id", "contact_id",
			"display_name", "starred", "times_contacted",
			"contact_presence", "photo_id", "lookup",
			"data1", "account_name", "account_type", "sourceid" };

	/**
	 * Finds getIccCardTypeGemini by reflection. Any failure, including the method being absent,
	 * returns null, and selectUri treats null as a non-USIM card.
	 */
	private String getIccCardType(Context context, int slot) {
		String type = null;
		try {
			Method method = TelephonyManager.class.getMethod(
					"getIccCardTypeGemini", int.class);
			type = (String) method.invoke(
					context.getSystemService(Context.TELEPHONY_SERVICE), slot);
		} catch (Exception ignored) {
		}
		return type;
	}

	/**
	 * Account type and name depend on the build-key prefix and on whether slot is 0.
	 * parseSlotFromCursor expects exactly these values, so the two must change together.
	 */
	private void insertRawContact(Context context, String name, String number,
			int slot, long sourceid) {
		ContentValues values = new ContentValues();
		String account_name = null;
		String productName = DeviceUtil.getBuildKey();
		if (productName.startsWith("YuLong_Coolpad")) {
			values.put("account_type", "com.coolpad.card.contacts");
			account_name = slot == 0 ? "c-contacts" : "g-contacts";
		} else {
			values.put("account_type",
					slot == 0 ? "com.android.huawei.sim"
							: "com.android.huawei.secondsim");
			account_name = slot == 0 ? "SIM \u5361 1" : "SIM \u5361 2";
		}
		values.put("account_name", account_name);
		values.put("sourceid", sourceid);

		Uri contactIdUri = context.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(contactIdUri);
		ContactTagHelper.insertRawContactData(context, rawContactId, number,
				name);
	}

	private Uri selectUri(Context context, int subId) {
		String type = getIccCardType(context, subId);
		if ("USIM".equals(type)) {
			if (subId == 1) {
				return pbr2Uri;
			}
			return pbr1Uri;
		}
		if (subId == 1) {
			return adn2Uri;
		}
		return adn1Uri;
	}

	/**
	 * Deletes only when the slot's SIM is ready and returns 0 otherwise. sourceId plays no part;
	 * the old name and number go to ContactTagHelper.
	 */
	@Override
	public int deleteContact(Context context, String oldName, String oldNumber,
			int subId, int sourceId) {
		int simState = SimContactManager2.getSimState2(context, subId);
		if (simState == TelephonyManager.SIM_STATE_READY)
			return ContactTagHelper.deleteTag(context, selectUri(context, subId),
					oldName, oldNumber);
		return 0;
	}

	/**
	 * Unlike deleteContact, this does not check the SIM state first.
	 */
	@Override
	public int updateContact(Context context, String name, String number,
			String oldName, String oldNumber, int subId, int sourceId) {
		return ContactTagHelper.updateTagNumber(context, selectUri(context, subId),
				name, number, oldName, oldNumber);
	}

	@Override
	public int getCursorSlot(Cursor cursor) {
		return -1;
	}

	/**
	 * An exception from insertTag is printed and treated like a null result, so no raw contact is
	 * written and null is returned. email and address are not used.
	 */
	@Override
	public Uri insertContact(Context context, String name, String number,
			String email, String address, int subId) {
		Uri uri = selectUri(context, subId);
		Uri sqlUri = null;
		try {
			sqlUri = ContactTagHelper.insertTag(context, uri, name, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == sqlUri)
			return sqlUri;
		insertRawContact(context, name, number, subId, ContentUris.parseId(sqlUri));
		return sqlUri;
	}

	/**
	 * Only the two build-key prefixes can return true. Each ready slot's table must answer a query
	 * with a non-null cursor, else the result is false. If at least one slot is ready, the phone
	 * data table must also return a cursor. Any exception yields false.
	 */
	@Override
	public boolean hasSimContacts(Context context) {
		try {
			String productName = DeviceUtil.getBuildKey();
			if (productName.startsWith("HUAWEI")
					|| productName.startsWith("YuLong_Coolpad")) {
				int simState1 = SimContactManager2.getSimState2(context, 0);
				if (simState1 == TelephonyManager.SIM_STATE_READY) {
					Uri pbr1Uri = selectUri(context, 0);
					Cursor pbrCur = context.getContentResolver().query(pbr1Uri, new String[]{"index"}, null, null,
							null);
					if (pbrCur == null) {
						return false;
					}
					pbrCur.close();
				}
				int simState2 = SimContactManager2.getSimState2(context, 1);
				if (simState2 == TelephonyManager.SIM_STATE_READY) {
					Uri pbr2Uri = selectUri(context, 1);
					Cursor pbrCur = context.getContentResolver().query(pbr2Uri, new String[]{"index"}, null,
							null, null);
					if (pbrCur == null) {
						return false;
					}
					pbrCur.close();
				}
				if (simState1 == TelephonyManager.SIM_STATE_READY
						|| simState2 == TelephonyManager.SIM_STATE_READY) {
					Cursor cursor = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
							null, null, null);
					if (cursor != null) {
						cursor.close();
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public String[] getProjection() {
		return projection;
	}

	/**
	 * Maps the account values written by insertRawContact back to slot 0 or 1, and returns -1 for
	 * missing or unknown values. secondsim is tested before sim because "secondsim" also ends with
	 * "sim".
	 */
	@Override
	public int parseSlotFromCursor(Cursor cursor) {
		boolean isSIM2 = false;
		String productName = DeviceUtil.getBuildKey();
		if (productName.startsWith("YuLong_Coolpad")) {
			String account_name = cursor.getString(cursor
					.getColumnIndex("account_name"));
			if (null == account_name) {
				return -1;
			}
			if (account_name.equals("c-contacts")) {
				isSIM2 = false;
			} else if (account_name.equals("g-contacts")) {
				isSIM2 = true;
			} else {
				return -1;
			}
		} else {
			String accountType = cursor.getString(cursor
					.getColumnIndex("account_type"));
			if (null == accountType) {
				return -1;
			}
			if (accountType.endsWith("secondsim")) {
				isSIM2 = true;
			} else if (accountType.endsWith("sim")) {
				isSIM2 = false;
			} else {
				return -1;
			}
		}
		return isSIM2 ? 1 : 0;
	}

}
