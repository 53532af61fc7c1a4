package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

public class YulongSimContactOperator implements ContactsOperator
{
	/**
	 * account_name at index 9 is the column parseSlotFromCursor reads.
	 */
	private static final String[] CONTACT_COLUMNS = new String[] {
        	Phone._ID,                 // 0
        	Phone.CONTACT_ID,          // 1
        	Phone.DISPLAY_NAME,        // 2
        	Phone.STARRED,             // 3
        	Phone.TIMES_CONTACTED,     // 4
        	Phone.CONTACT_PRESENCE,    // 5
        	Phone.PHOTO_ID,            // 6
        	Phone.LOOKUP_KEY,          // 7
        	Phone.NUMBER,              // 8
        	"account_name",            // 9
        	"account_type",            // 10
        	"sourceid",                // 11
    	};
	
	/**
	 * Returns how many changes took effect, from 0 up to 2: one for the phone step and one for the
	 * name step.
	 */
	public static int updateContactPhone(Context context, String nOldContactId,
			String strPhoneType, String strOldPhone, String strName,
			String strNewPhone)
	{
		int nResult = 0;
		try
		{
			// 先更新电话号码，再更新姓名
			ContentResolver rs = context.getContentResolver();
			String[] strProjection = new String[] { RawContacts._ID };
			String strSelection = "contact_id=?";
			String[] strSelectionArgs = new String[] { nOldContactId };
			// Finds the raw contact behind the contact id; only the first row is used, and no row
			// ends the method with 0 before anything is written.
			Cursor cursor = rs.query(RawContacts.CONTENT_URI, strProjection,
					strSelection, strSelectionArgs, null);

			int nRawContactId = 0;
			if (cursor == null || cursor.getCount() == 0)
			{
				return 0;
			}
			cursor.moveToFirst();
			nRawContactId = cursor.getInt(cursor.getColumnIndex(RawContacts._ID));
			cursor.close();

			ContentValues values = new ContentValues();
			if (strNewPhone != null && strNewPhone.trim().length() > 0)
			{
				values.clear();
				values.put(Phone.NUMBER, strNewPhone);
				// Rows match on the old number and the phone MIME type, and String.valueOf turns a
				// null old number into the text "null". The phone step counts only when exactly
				// one row changed.
				int nUpdateCount = rs
						.update(Data.CONTENT_URI, values,
								"contact_id=? AND "
										+ Phone.NUMBER + "=? AND " + Data.MIMETYPE
										+ "=\"vnd.android.cursor.item/phone_v2\"",
								new String[] { nOldContactId, String.valueOf(strOldPhone) });
				nResult = (nUpdateCount == 1) ? 1 : 0;

				// When no row held the old number, the new number is added as a mobile entry
				// instead. For example, an old number missing from the contact plus a new number
				// yields an insert and a result of 1.
				if (nUpdateCount == 0 && !strNewPhone.equals(strOldPhone))
				{
					// 插入新电话号码，类型为手机
					values.clear();
					values.put(Data.RAW_CONTACT_ID, nRawContactId);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, strNewPhone);
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					Uri uri = context.getContentResolver()
							.insert(Data.CONTENT_URI, values);
					if (uri != null)
					{
						nResult++;
					}
				}
			}
			else
			{
				// new phone 为空，则认为是删除动作
				int nDeleteCount = rs
						.delete(Data.CONTENT_URI,
								"contact_id=? AND "
										+ Phone.NUMBER + "=? AND " + Data.MIMETYPE
										+ "=\"vnd.android.cursor.item/phone_v2\"",
								new String[] { nOldContactId, String.valueOf(strOldPhone) });
				nResult = (nDeleteCount == 1) ? 1 : 0;
			}

			if (strName != null)
			{
				values.clear();
				values.put(StructuredName.DISPLAY_NAME, strName);
				int nUpdateCount = rs
						.update(Data.CONTENT_URI, values,
								"contact_id=? AND "
										+ Data.MIMETYPE
										+ "=\"vnd.android.cursor.item/name\"",
								new String[] { nOldContactId });
				// Zero matching name rows leads to inserting a name row instead; more than one
				// updated row adds nothing to the result.
				if (nUpdateCount == 1)
				{
					nResult++;
				}

				if (nUpdateCount == 0)
				{
					// 插入新联系人姓名
					values.clear();
					values.put(Data.RAW_CONTACT_ID, nRawContactId);
					values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					values.put(StructuredName.DISPLAY_NAME, strName);
					Uri uri = context.getContentResolver().insert(
							Data.CONTENT_URI, values);
					if (uri != null)
					{
						nResult++;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is printed and the count reached so far is returned.
			e.printStackTrace();
		}

		return nResult;
	}
	
	Uri sim1Uri = Uri.parse("content://icc0/adn");
	Uri sim2Uri = Uri.parse("content://icc1/adn");
	
	/**
	 * Slot 1 selects the second phonebook and every other value the first.
	 */
	private Uri getSlotUri(int slot)
	{
		return slot == 1 ? sim2Uri : sim1Uri;
	}
	
	public static void insertSimContact(Context context, String name, String number, int slot, long simId)
	{
		ContentValues values = new ContentValues();
		values.clear();

		// Creates the raw contact first. If the insert yields null or a URI without a numeric id,
		// parseId throws and nothing else is written.
		values.put("sync2", slot == 0 ? "content://icc0/adn" : "content://icc1/adn");
		Uri newContactUri = context.getContentResolver().insert(
				RawContacts.CONTENT_URI, values);
		long contactId = 0;
		try
		{
			contactId = ContentUris.parseId(newContactUri);
		}
		catch (Exception e)
		{
			return;
		}
		
		// 写入联系人的电话号码
		if(number != null && number.trim().length() > 0)
		{
			values.clear();
			values.put(Phone.NUMBER, number);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			// The raw contact id from above links the phone and name rows, and each row is added
			// only when its text is non-blank.
			values.put(Phone.RAW_CONTACT_ID, contactId);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		
		// 写入联系人的姓名
		if(name != null && name.trim().length() > 0)
		{
			values.clear();
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, name);
			values.put(Data.RAW_CONTACT_ID, contactId);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		
		values.clear();
		// The account is set last, by updating the new raw contact. Slot 0 becomes SIM1 and any
		// other slot SIM2, the names parseSlotFromCursor recognizes.
		values.put(RawContacts.ACCOUNT_TYPE, "sprd.com.android.account.sim");
		values.put(RawContacts.ACCOUNT_NAME, slot == 0 ? "SIM1" : "SIM2");
		context.getContentResolver().update(newContactUri, values, null, null);
	}

	@Override
	public int deleteContact(Context context, String name, String number,
			int slot, int id) {
		int nDeleteCount = 0;
		// Deletion is attempted only on a slot reporting SIM_STATE_READY.
		if(SimContactManager2.getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY)
		{
			try
			{
				nDeleteCount = ContactTagHelper.deleteTag(context, getSlotUri(slot), name, number);
			}
			catch (Exception e) {}
		}
		
		return nDeleteCount;
	}

	@Override
	public int updateContact(Context context, String oldName,
			String oldNumber, String newName, String newNumber, int slot, int id) {
		ContentValues values = new ContentValues();
		values.put("tag", newName);
		values.put("number", SimContactManager2.normalizePhoneNumber(newNumber));
		
		int nResult = 0;
		Uri uri = getSlotUri(slot);
		ContentResolver rs = context.getContentResolver();
		// The SIM record is found by old name and normalized old number. The first match's index
		// is sent with the new values instead of as a selection, and no match leaves the result at
		// 0.
		Cursor cursor = rs.query(uri, new String[] {"index"}, "tag=? and number=?", 
				new String[] {oldName, SimContactManager2.normalizePhoneNumber(oldNumber)}, null);
		
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			values.put("index", cursor.getInt(cursor.getColumnIndex("index")));
			cursor.close();
			
			nResult = context.getContentResolver().update(uri, values, null, null);
		}

		return nResult;
	}

	@Override
	public int getCursorSlot(Cursor cursor) {
		return -1;
	}

	@Override
	public Uri insertContact(Context context, String name, String number,
			String typeStr, String groups, int slot) {
		Uri uri = ContactTagHelper.insertTag(context, getSlotUri(slot), name, number);
		// If the SIM insert fails or its URI has no numeric id, null is returned and nothing is
		// mirrored into the contact tables.
		if(uri == null)
			return null;
		
		long id = 0;
		try
		{
			id = ContentUris.parseId(uri);
		}
		catch (Exception e)
		{
			return null;
		}

		insertSimContact(context, name, number, slot, id);
		
		return uri;
	}

	@Override
	public boolean hasSimContacts(Context context) {
		try {
			Object s1 = context.getSystemService("phone0");
			Object s2 = context.getSystemService("phone1");
			// Both phone0 and phone1 system services must exist, or the answer is false. A ready
			// slot whose query returns a null cursor also gives false; otherwise the result is
			// whether either slot is ready.
			if(s1 != null && s2 != null)
			{
				int simState1 = SimContactManager2.getSimState2(context, 0);
				if(simState1 == TelephonyManager.SIM_STATE_READY)
				{
					Cursor cursor = context.getContentResolver().query(sim1Uri, null, null,
							null, null);
					if(cursor == null)
						return false;
					cursor.close();
				}
				
				int simState2 = SimContactManager2.getSimState2(context, 1);
				if(simState2 == TelephonyManager.SIM_STATE_READY)
				{
					Cursor cursor = context.getContentResolver().query(sim2Uri, null, null,
							null, null);
					if(cursor == null)
						return false;
					cursor.close();
				}
				
				return (simState1 == TelephonyManager.SIM_STATE_READY || simState2 == TelephonyManager.SIM_STATE_READY);
			}
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public String[] getProjection() 
	{
		return CONTACT_COLUMNS;
	}

	@Override
	public int parseSlotFromCursor(Cursor cursor) 
	{
		String account = cursor.getString(cursor.getColumnIndex("account_name"));

		if(account != null)
		{
			// Matches the account names written by insertSimContact: SIM2 gives 1, SIM1 gives 0,
			// and null or any other name gives -1.
			if(account.endsWith("SIM2"))
			{
				return 1;
			}
			else if(account.endsWith("SIM1"))
			{
				return 0;
			}
		}
		
		return -1;
	}

}
