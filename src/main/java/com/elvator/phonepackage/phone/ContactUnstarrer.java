/*
 * Clears the starred flag on one contact by updating the Contacts row whose _ID equals the given
 * id to STARRED = 0. If no row matches, nothing changes, and the updated-row count returned by
 * update is ignored.
 */
package com.elvator.phonepackage.phone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUnstarrer {
    public static void unstarContact(Context context, long contactId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String selection = ContactsContract.Contacts._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        resolver.update(uri, values, selection, selectionArgs);
    }
}
