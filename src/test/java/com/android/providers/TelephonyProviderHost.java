package com.android.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;

import com.android.providers.telephony.TelephonyProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Installs the SMS/MMS provider stand-in (stubs/com/android/providers/telephony/TelephonyProvider) under the
 * authorities "sms", "mms" and "mms-sms", and stores messages through the ContentResolver as the system does.
 */
public final class TelephonyProviderHost {
	private TelephonyProviderHost() {
	}

	public static void install() {
		Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
		Robolectric.setupContentProvider(TelephonyProvider.class, "mms");
		Robolectric.setupContentProvider(TelephonyProvider.class, "mms-sms");
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Stores one sms (type 1 inbox, 2 sent, 5 failed, 6 intercepted) and returns its id. */
	public static long addSms(String address, String body, int type, long dateMillis, boolean read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", dateMillis);
		values.put("read", read ? 1 : 0);
		return ContentUris.parseId(resolver().insert(Uri.parse("content://sms"), values));
	}

	public static long threadIdOf(String address) {
		return Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), address);
	}

	/**
	 * Stores one mms in box msgBox (1 inbox, 2 sent) from or to address, with the given subject and one
	 * text/plain part, and returns its id.
	 */
	public static long addMms(String address, String subject, String text, int msgBox, long dateSeconds, boolean read) {
		ContentValues values = new ContentValues();
		values.put("thread_id", threadIdOf(address));
		values.put("sub", subject);
		values.put("msg_box", msgBox);
		values.put("date", dateSeconds);
		values.put("read", read ? 1 : 0);
		values.put("m_type", msgBox == 1 ? 132 : 128);
		long id = ContentUris.parseId(resolver().insert(Uri.parse("content://mms"), values));
		ContentValues addr = new ContentValues();
		addr.put("address", address);
		addr.put("type", msgBox == 1 ? 137 : 151);
		resolver().insert(Uri.parse("content://mms/" + id + "/addr"), addr);
		ContentValues part = new ContentValues();
		part.put("ct", "text/plain");
		part.put("text", text);
		resolver().insert(Uri.parse("content://mms/" + id + "/part"), part);
		return id;
	}
}
