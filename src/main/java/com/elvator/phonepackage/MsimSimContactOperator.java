package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

/**
 * SIM contacts on multi-SIM ("phone_msim") phones through iccmsim/adn and iccmsim/adn_sub2. The
 * raw contacts carry the card's subscription id in "indicate_phone_or_sim_contact", and that id,
 * not the slot, is what parseSlotFromCursor returns; ContactList maps it back to a card, and the
 * delete and update calls that pass it back here map it the same way.
 */
public class MsimSimContactOperator implements ContactsOperator {
	private Uri adnUri = Uri.parse("content://iccmsim/adn");
	private Uri adnSub2Uri = Uri.parse("content://iccmsim/adn_sub2");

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

	private Uri selectUri(int slot) {
		return slot == 1 ? adnSub2Uri : adnUri;
	}

	/** Card 2 when the id is slot 1's subscription id, card 1 otherwise (as in ContactList). */
	private int subIdToSlot(Context context, int subId) {
		return subId == PhoneUtil.getSubscriptionIdForSlot(context, 1) ? 1 : 0;
	}

	@Override
	public int deleteContact(Context context, String name, String number, int subId, int indexInSlot) {
		int slot = subIdToSlot(context, subId);
		if (SimContactManager2.getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY) {
			return ContactTagHelper.deleteTag(context, selectUri(slot), name, number);
		}
		return 0;
	}

	@Override
	public int updateContact(Context context, String newName, String newNumber, String oldName, String oldNumber, int subId, int indexInSlot) {
		return ContactTagHelper.updateTagNumber(context, selectUri(subIdToSlot(context, subId)),
				newName, newNumber, oldName, oldNumber);
	}

	@Override
	public int getCursorSlot(Cursor cursor) {
		return -1;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, String account, String accountName, int slot) {
		Uri uri = ContactTagHelper.insertTag(context, selectUri(slot), name, number);
		if (uri == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_TYPE, "com.android.sim");
		values.put(RawContacts.ACCOUNT_NAME, "SIM" + (slot + 1));
		values.put("indicate_phone_or_sim_contact", PhoneUtil.getSubscriptionIdForSlot(context, slot));
		Uri rawUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		ContactTagHelper.insertRawContactData(context, ContentUris.parseId(rawUri), number, name);
		return uri;
	}

	@Override
	public boolean hasSimContacts(Context context) {
		return context.getSystemService("phone_msim") != null
				&& SimContactManager2.hasReadySimTables(context, adnUri, adnSub2Uri);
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
		return cursor.getInt(idx);
	}
}
