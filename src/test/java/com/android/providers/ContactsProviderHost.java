// Test helper: installs the contacts provider stand-in (stubs/com/android/providers/contacts/ContactsProvider2).
// Usage, in a Robolectric test (each test gets a fresh, empty provider):
//     ContactsProvider2 contacts = ContactsProviderHost.install();
//     long contactId = ContactsProviderHost.addContact("Alice", "13800138000");   // optional seeding
// Then use context.getContentResolver() with ContactsContract URIs as the app does.
package com.android.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProvider2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class ContactsProviderHost {
	private ContactsProviderHost() {
	}

	/** Registers a new, empty contacts provider for "com.android.contacts". */
	public static ContactsProvider2 install() {
		return Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
	}

	/** Adds a phone contact with a name and numbers; returns its contact id. */
	public static long addContact(String name, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		for (String number : numbers) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
		try (Cursor cursor = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
				new String[] { RawContacts.CONTACT_ID }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getLong(0);
		}
	}
}
