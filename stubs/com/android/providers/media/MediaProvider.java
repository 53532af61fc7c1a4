// Stand-in for the system media provider (authority "media"), which Robolectric lacks.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://media/<volume>/..., one SQLite table per volume that its audio, images, video and files
 * uris all read, with the columns that RingtoneManager, the ringtone picker and the file picker use.
 * Tests register it with Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
 */
public class MediaProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String volume : new String[] { "internal", "external" }) {
					db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
							+ " title TEXT, title_key TEXT, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
							+ " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The volume name is the first path segment and names the table. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** A trailing numeric segment selects one row by _id. */
	private static String withId(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) {
			return selection;
		}
		String byId = "_id=" + last;
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, withId(uri, selection), selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, withId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), withId(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
