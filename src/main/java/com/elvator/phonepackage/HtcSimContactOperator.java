/*
 * Contacts operator for a dual-SIM family detected through reflection. getUri asks a telephony
 * manager class, looked up under two package names, whether dual-phone or dual-GSM mode is on, and
 * picks one of four icc phonebook URIs. Delete and update append the record id to that URI, insert
 * writes name and number to it, and each swallows exceptions, returning 0 or null. hasSimContacts
 * probes the ready slots, and parseSlotFromCursor maps the account_type column of a Phone query to
 * slot 0 or 1.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcSimContactOperator implements ContactsOperator
{
	private static final String[] PROJECTION = new String[] {
		Phone._ID,                 // 0
    	Phone.CONTACT_ID,          // 1
    	Phone.DISPLAY_NAME,        // 2
    	Phone.STARRED,             // 3
    	Phone.TIMES_CONTACTED,     // 4
    	Phone.CONTACT_PRESENCE,    // 5
    	Phone.PHOTO_ID,            // 6
    	Phone.LOOKUP_KEY,          // 7
    	Phone.NUMBER,              // 8
    	"account_type",            // 9
    	"sourceid",                // 10
	};

	private Uri getUri(boolean isCard2)
		throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
	   	Method dualPhoneEnable;
	   	Method dualGSMPhoneEnable;
	   	// If the first class name cannot be loaded or lacks either method, the second name is
	   	// tried. A failure there propagates to the caller, whose catch block turns it into 0, null
	   	// or false.
	   	try
		{
	   		Class<?> c = Class.forName("com.htc.telephony.HtcTelephonyManager");
	   		dualPhoneEnable= c.getMethod("dualPhoneEnable");
	   		dualGSMPhoneEnable= c.getMethod("dualGSMPhoneEnable");
		}
		catch (Exception e)
		{
		    Class<?> c= Class.forName("com.htc.service.HtcTelephonyManager");
		    dualPhoneEnable= c.getMethod("dualPhoneEnable");
		    dualGSMPhoneEnable= c.getMethod("dualGSMPhoneEnable");
		}
    	boolean dualPhoneEnabled = (Boolean)dualPhoneEnable.invoke(new Object());
    	boolean dualGSMPhoneEnabled = (Boolean)dualGSMPhoneEnable.invoke(new Object());
    	
    	boolean isHtcDualSim = dualPhoneEnabled || dualGSMPhoneEnabled;
    	// Neither mode on gives phoneUri, and card 1 gives simUri. Card 2 gives ruimUri when
    	// dual-phone mode is on, otherwise subsimUri; for example, dual-GSM only with slot 1
    	// selects subsimUri.
    	return isHtcDualSim ? (isCard2 ? (dualPhoneEnabled ? ruimUri : subsimUri) : simUri) : phoneUri;
	}
	
	private Uri ruimUri = Uri.parse("content://icc/ruim/phonebook");
	private Uri subsimUri = Uri.parse("content://icc/subsim/phonebook");
	private Uri simUri = Uri.parse("content://icc/sim/phonebook");
	private Uri phoneUri = Uri.parse("content://icc/phonebook");

	@Override
	public int deleteContact(Context context, String name, String number, int slot, int _id) 
	{
		int nDeleteCount = 0;
		// Nothing is deleted unless the slot's state is SIM_STATE_READY.
		if(SimContactManager2.getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY)
		{
			try
			{
				Uri uri = Uri.withAppendedPath(getUri(slot == 1), String.valueOf(_id));
				nDeleteCount = context.getContentResolver().delete(uri, null, null);
			}
			catch (Exception e) {}
		}
		return nDeleteCount;
	}

	@Override
	public int updateContact(Context context, String strOldName, String strOldPhone, String strNewName,
			String strNewPhone, int nSlot, int _id) 
	{
		int nResult = 0;
		try
		{
			Uri uri = Uri.withAppendedPath(getUri(nSlot == 1), String.valueOf(_id));
			ContentValues values = new ContentValues();
			// The other number and email columns are written as empty strings and the number is
			// normalized; this path does no SIM state check.
			values.put("recordNumber", String.valueOf(_id));
			values.put("number1", "");
			values.put("number2", "");
			values.put("emails", "");
			values.put("name", strNewName);
			values.put("number", SimContactManager2.normalizePhoneNumber(strNewPhone));
			nResult = context.getContentResolver().update(uri, values, null, null);
		}
		catch (Exception e) {}

		return nResult;
	}
	
	@Override
	public int getCursorSlot(Cursor cursor)
	{
		// Reads the sourceid column, index 10 of PROJECTION.
		return cursor.getInt(cursor.getColumnIndex("sourceid"));
	}

	@Override
	public Uri insertContact(Context context, String name, String number,
			String typeStr, String groups, int slot) 
	{
		Uri uri = null;
		try
		{
			Uri sim = getUri(slot == 1);
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("number", number);

			uri = context.getContentResolver().insert(sim, values);
		}
		catch (Exception e) {}

		return uri;
	}

	@Override
	public boolean hasSimContacts(Context context) {
		try {
			// 检查卡1
			int simState1 = SimContactManager2.getSimState2(context, 0);
			// A ready slot 0 whose phonebook query returns null ends the check with false; for
			// slot 1 a null cursor is ignored.
			if(simState1 == TelephonyManager.SIM_STATE_READY)
			{
				Uri sim = getUri(false);
				Cursor cursor = context.getContentResolver().query(sim, null, null, null, null);
				if(cursor == null)
					return false;
				cursor.close();
			}
			
			// 检查卡2
			int simState2 = SimContactManager2.getSimState2(context, 1);
			if(simState2 == TelephonyManager.SIM_STATE_READY)
			{
				Uri sim = getUri(true);
				Cursor cursor = context.getContentResolver().query(sim, null, null, null, null);
				if(cursor != null)
					cursor.close();
			}
			
			// With at least one ready slot, the answer is whether the platform Phone table can be
			// queried with PROJECTION.
			if(simState1 == TelephonyManager.SIM_STATE_READY || simState2 == TelephonyManager.SIM_STATE_READY)
			{
				Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
				if(cursor != null)
				{
					cursor.close();
					return true;
				}
			}
		} catch (Exception e) {}

		return false;
	}

	@Override
	public String[] getProjection() 
	{
		return PROJECTION;
	}

	@Override
	public int parseSlotFromCursor(Cursor cursor)
	{
		String account = cursor.getString(cursor.getColumnIndex("account_type"));

		if(account == null)
		{
			return -1;
		}

		// "subsim" is tested first because it also ends with "sim". For example, "x.subsim" yields
		// 1, "x.sim" yields 0, and anything else or null yields -1.
		if(account.endsWith("subsim"))
		{
			return 1;
		}
		else if(account.endsWith("sim"))
		{
			return 0;
		}

		return -1;
	}
}
