/*
 * Wraps ContentResolver calls for tag/number rows at a caller-supplied URI, and inserts phone and
 * name rows for a raw contact into the Contacts data table. Only updateTagNumber passes its
 * numbers through SimContactManager2.normalizePhoneNumber. insertTag and deleteTag send the number
 * exactly as given. The methods share no state, so they can be called in any order.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

public class ContactTagHelper {
	
	/**
	 * Sends the old and new tag/number together in one ContentValues with no selection, so the
	 * provider at uri must read the "tag", "number", "newTag" and "newNumber" keys itself. It
	 * returns the provider's affected-row count.
	 */
	public static int updateTagNumber(Context context, Uri uri, String tag, String number, String newTag, String newNumber){
		ContentValues values = new ContentValues();		
		values.put("tag", tag);
		values.put("number",  SimContactManager2.normalizePhoneNumber(number));
		values.put("newTag", newTag);
		values.put("newNumber",  SimContactManager2.normalizePhoneNumber(newNumber));
		return context.getContentResolver().update(uri, values, null, null);
	}

	public static Uri insertTag(Context context, Uri uri, String tag, String number){
		ContentValues values = new ContentValues();		
		values.put("tag", tag);
		values.put("number", number);
		return context.getContentResolver().insert(uri, values);
	}

	/**
	 * Each row is skipped when its value is null or whitespace only. One ContentValues is reused
	 * and cleared before each insert so phone keys do not leak into the name row. contactId is
	 * written as RAW_CONTACT_ID.
	 */
	public static void insertRawContactData(Context context, long contactId,
			String number, String name) {
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		if(number != null && number.trim().length() > 0){
			// 往data表里插入电话数据
			values.clear();
			values.put(Data.DATA1, number);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			values.put(Data.RAW_CONTACT_ID, contactId);
			resolver.insert(Data.CONTENT_URI, values);
		}
		if(name != null && name.trim().length() > 0){
			// 往data表里插入姓名数据
			values.clear();
			values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");
			values.put(StructuredName.GIVEN_NAME, name);
			values.put(Data.RAW_CONTACT_ID, contactId);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}
	/**
	 * Deletes rows whose tag and number both match, passed as selection arguments rather than
	 * spliced into the clause. It returns the deleted-row count.
	 */
	public static int deleteTag(Context context, Uri uri, String tag, String number){
		return context.getContentResolver().delete(uri, "tag=? AND number=?", new String[] { tag, number });
	}
}
