package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

/**
 * SIM contacts on MediaTek phones (TelephonyManagerEx): the icc/adn and icc2/adn tables, mirrored
 * as raw contacts whose "indicate_phone_or_sim_contact" column holds the slot (-1 on the phone).
 */
public class MediatekSimContactOperator implements ContactsOperator {
	private Uri sim1Uri = Uri.parse("content://icc/adn");
	private Uri sim2Uri = Uri.parse("content://icc2/adn");

	private static final String[] PROJECTION = {
			"_id",
			"contact_id",
			"display_name",
			"starred",
			"times_contacted",
			"contact_presence",
			"photo_id",
			"lookup",
			"data1",
			"indicate_phone_or_sim_contact"
	};

	private Uri getSlotUri(int slot) {
		return slot == 1 ? sim2Uri : sim1Uri;
	}

	@Override
	public int deleteContact(Context context, String name, String number, int slot, int indexInSlot) {
		if (SimContactManager2.getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY) {
			return ContactTagHelper.deleteTag(context, getSlotUri(slot), name, number);
		}
		return 0;
	}

	@Override
	public int updateContact(Context context, String newName, String newNumber, String oldName, String oldNumber, int slot, int indexInSlot) {
		return ContactTagHelper.updateTagNumber(context, getSlotUri(slot), newName, newNumber, oldName, oldNumber);
	}

	@Override
	public int getCursorSlot(Cursor cursor) {
		return -1;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, String account, String accountName, int slot) {
		Uri uri = ContactTagHelper.insertTag(context, getSlotUri(slot), name, number);
		if (uri == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_TYPE, "SIM Account");
		values.put(RawContacts.ACCOUNT_NAME, "SIM" + (slot + 1));
		values.put("indicate_phone_or_sim_contact", slot);
		Uri rawUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		ContactTagHelper.insertRawContactData(context, ContentUris.parseId(rawUri), number, name);
		return uri;
	}

	@Override
	public boolean hasSimContacts(Context context) {
		return SimContactManager2.hasReadySimTables(context, sim1Uri, sim2Uri);
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public int parseSlotFromCursor(Cursor cursor) {
		int idx = cursor.getColumnIndex("indicate_phone_or_sim_contact");
		if (idx == -1 || cursor.isNull(idx)) {
			return -1;
		}
		int slot = cursor.getInt(idx);
		return slot == 0 || slot == 1 ? slot : -1;
	}
}
