/*
 * Implements ContactsOperator with one fixed table per slot: slot 1 uses adn_sub2 and any other
 * slot uses adn. insertContact writes the SIM row through ContactTagHelper, then insertRawContact
 * adds a raw contact whose account type and name encode the slot. parseSlotFromCursor decodes
 * those values using the same build-key test as insertRawContact, so the two must change together.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceUtil;

/**
 * 通过 iccmsim 的 adn、adn_sub2 表读写 SIM 卡联系人
 */
public class SimContactProvider implements ContactsOperator {

	/**
	 * getProjection hands this list out. It includes account_type and account_name, the columns
	 * parseSlotFromCursor reads.
	 */
	private static final String[] PROJECTION = { "_id",
			"contact_id",
			"display_name",
			"starred",
			"times_contacted",
			"contact_presence",
			"photo_id", "lookup",
			"data1", "account_type",
			"account_name" };

	private Uri adnUri = Uri.parse("content://iccmsim/adn"); // sim卡联系人
	private Uri adnSub2Uri = Uri.parse("content://iccmsim/adn_sub2"); // sim卡联系人

	private Uri selectUri(int slot) {
		return slot == 1 ? adnSub2Uri : adnUri;
	}

	/**
	 * Returns 0 without touching the SIM when the slot's state is not ready.
	 */
	@Override
	public int deleteContact(Context context, String oldName, String oldNumber,
			int subId, int sourceId) {
		int simState = SimContactManager2.getSimState2(context, subId);
		if (simState == TelephonyManager.SIM_STATE_READY) {
			return ContactTagHelper.deleteTag(context, selectUri(subId),
					oldName, oldNumber);
		}
		return 0;
	}

	/**
	 * Unlike deleteContact, this runs without checking the SIM state.
	 */
	@Override
	public int updateContact(Context context, String name, String number,
			String oldName, String oldNumber, int subId, int sourceId) {
		return ContactTagHelper.updateTagNumber(context, selectUri(subId),
				name, number, oldName, oldNumber);
	}

	@Override
	public int getCursorSlot(Cursor cursor) {
		return -1;
	}

	/**
	 * This method is public and static, so it can be called without an instance. For builds whose
	 * key has the prefix, except one exact key, the account type differs per slot; all other
	 * builds share one account type and differ only by account name.
	 */
	public static void insertRawContact(Context context, String name,
			String number, int slot, long sourceid) {
		ContentValues values = new ContentValues();
		String account_name = null;
		String productName = DeviceUtil.getBuildKey();
		if (productName.startsWith("HUAWEI")
				&& !productName.equals("HUAWEI_HUAWEI SC-CL00_SC-CL00")) {
			values.put("account_type",
					slot == 0 ? "com.android.huawei.sim"
							: "com.android.huawei.secondsim");
			account_name = slot == 0 ? "Sim" : "SecondSim";
		} else {
			values.put("account_type", "com.android.sim");
			account_name = slot == 0 ? "SIM1" : "SIM2";
		}
		values.put("account_name", account_name);

		// 插入空记录得到联系人ID
		Uri contactIdUri = context.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, values);
		// If the insert result cannot be parsed into an id, the method returns without writing
		// data rows.
		long rawContactId = -1;
		try {
			rawContactId = ContentUris.parseId(contactIdUri);
		} catch (Exception e) {
			return;
		}
		ContactTagHelper.insertRawContactData(context, rawContactId, number,
				name);
	}

	/**
	 * Returns null when the SIM insert fails or its Uri has no parsable id, and in those cases no
	 * raw contact is written. email and address are not used.
	 */
	@Override
	public Uri insertContact(Context context, String name, String number,
			String email, String address, int subId) {
		Uri sqlUri = ContactTagHelper.insertTag(context, selectUri(subId),
				name, number);
		if (null == sqlUri) {
			return null;
		}

		long sourceid = -1;
		try {
			sourceid = ContentUris.parseId(sqlUri);
		} catch (Exception e) {
			return null;
		}
		insertRawContact(context, name, number, subId, sourceid);
		return sqlUri;
	}

	/**
	 * Returns true only when at least one slot is ready and every ready slot's table returns a
	 * non-null cursor. The cursors are closed at once because only their existence is checked.
	 * Exceptions yield false.
	 */
	@Override
	public boolean hasSimContacts(Context context) {
		try {
			int simState1 = SimContactManager2.getSimState2(context, 0);
			if (simState1 == TelephonyManager.SIM_STATE_READY) {
				Cursor adnCursor = context.getContentResolver().query(adnUri,
						null, null, null, null);
				if (adnCursor == null) {
					return false;
				}
				adnCursor.close();
			}
			int simState2 = SimContactManager2.getSimState2(context, 1);
			if (simState2 == TelephonyManager.SIM_STATE_READY) {
				Cursor adnCursor2 = context.getContentResolver().query(
						adnSub2Uri, null, null, null, null);
				if (adnCursor2 == null) {
					return false;
				}
				adnCursor2.close();
			}
			return simState1 == TelephonyManager.SIM_STATE_READY
					|| simState2 == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	/**
	 * Reads account_type for the matching builds and account_name otherwise, which mirrors
	 * insertRawContact. secondsim is tested before sim since it also ends in sim, and any other
	 * value or null gives -1.
	 */
	@Override
	public int parseSlotFromCursor(Cursor cursor) {
		String productName = DeviceUtil.getBuildKey();
		boolean isSIM2 = false;
		if (productName.startsWith("HUAWEI")
				&& !productName.equals("HUAWEI_HUAWEI SC-CL00_SC-CL00")) {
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
		} else {
			String account_name = cursor.getString(cursor
					.getColumnIndex("account_name"));
			if (null == account_name) {
				return -1;
			}
			if (account_name.equals("SIM2")) {
				isSIM2 = true;
			} else if (account_name.equals("SIM1")) {
				isSIM2 = false;
			} else {
				return -1;
			}
		}
		return isSIM2 ? 1 : 0;
	}
}
