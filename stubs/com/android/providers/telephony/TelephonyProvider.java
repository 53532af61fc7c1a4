// Stand-in for the system SMS/MMS providers (authorities "sms", "mms" and "mms-sms"), which Robolectric lacks.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage from a Robolectric test: com.android.providers.TelephonyProviderHost.install() (src/test/java) registers
 * this class under the three authorities; its addSms/addMms helpers store messages through the ContentResolver.
 * The three instances share one SQLite file, so the subqueries the app writes against the tables "sms" and "pdu"
 * work on content://mms-sms/conversations.
 *
 * Tables: sms, pdu (the mms rows, dates in seconds), part, addr, threads, canonical_addresses. URIs:
 * content://sms[/inbox|sent|draft|outbox|failed|queued][/ID]; content://mms[/inbox|sent|drafts|outbox][/ID],
 * content://mms/ID/addr, content://mms/ID/part, content://mms/part[/ID] (openFile opens its _data file, which
 * inserting a part other than text or SMIL creates);
 * content://mms-sms/conversations (the threads table) and content://mms-sms/threadID?recipient=...
 * (Telephony.Threads.getOrCreateThreadId). An sms inserted without thread_id gets the thread of its address.
 * After every write the threads' date, message_count and has_attachment are recomputed; a delete drops empty threads.
 * Selections and sort orders go to SQLite as given.
 */
public class TelephonyProvider extends ContentProvider {
	public static final String DATABASE_NAME = "telephony_standin.db";

	private static final String[] SMS_BOXES = {"inbox", "sent", "draft", "outbox", "failed", "queued"};
	private static final String[] MMS_BOXES = {"inbox", "sent", "drafts", "outbox"};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
						+ " service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
						+ " creator TEXT, seen INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
						+ " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
						+ " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
						+ " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT,"
						+ " retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
						+ " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
						+ " seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
						+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
						+ " ctt_t TEXT, _data TEXT, text TEXT)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
						+ " address TEXT, type INTEGER, charset INTEGER)");
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
						+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
						+ " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
						+ " has_attachment INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Table, fixed condition and the value a row inserted there gets, for one URI. */
	private static final class Target {
		String table;
		String where;
		String column;
		Object value;

		Target(String table, String where, String column, Object value) {
			this.table = table;
			this.where = where;
			this.column = column;
			this.value = value;
		}
	}

	private Target target(Uri uri) {
		String authority = uri.getAuthority();
		List<String> segs = uri.getPathSegments();
		if ("sms".equals(authority)) {
			if (segs.isEmpty()) {
				return new Target("sms", null, null, null);
			}
			int box = indexOf(SMS_BOXES, segs.get(0));
			if (box >= 0) {
				if (segs.size() > 1) {
					return new Target("sms", "_id = " + Long.parseLong(segs.get(1)), "type", box + 1);
				}
				return new Target("sms", "type = " + (box + 1), "type", box + 1);
			}
			return new Target("sms", "_id = " + Long.parseLong(segs.get(0)), null, null);
		}
		if ("mms".equals(authority)) {
			if (segs.isEmpty()) {
				return new Target("pdu", null, null, null);
			}
			if ("part".equals(segs.get(0))) {
				return segs.size() > 1 ? new Target("part", "_id = " + Long.parseLong(segs.get(1)), null, null)
						: new Target("part", null, null, null);
			}
			int box = indexOf(MMS_BOXES, segs.get(0));
			if (box >= 0) {
				if (segs.size() > 1) {
					return new Target("pdu", "_id = " + Long.parseLong(segs.get(1)), "msg_box", box + 1);
				}
				return new Target("pdu", "msg_box = " + (box + 1), "msg_box", box + 1);
			}
			long id = Long.parseLong(segs.get(0));
			if (segs.size() > 1 && "addr".equals(segs.get(1))) {
				return new Target("addr", "msg_id = " + id, "msg_id", id);
			}
			if (segs.size() > 1 && "part".equals(segs.get(1))) {
				return new Target("part", "mid = " + id, "mid", id);
			}
			return new Target("pdu", "_id = " + id, null, null);
		}
		if ("mms-sms".equals(authority) && !segs.isEmpty() && "conversations".equals(segs.get(0)) && segs.size() == 1) {
			return new Target("threads", null, null, null);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static String and(String fixed, String selection) {
		if (TextUtils.isEmpty(fixed)) {
			return selection;
		}
		if (TextUtils.isEmpty(selection)) {
			return fixed;
		}
		return fixed + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segs = uri.getPathSegments();
		if ("mms-sms".equals(uri.getAuthority()) && !segs.isEmpty() && "threadID".equals(segs.get(0))) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
			cursor.addRow(new Object[]{getOrCreateThreadId(uri.getQueryParameters("recipient"))});
			return cursor;
		}
		Target t = target(uri);
		Cursor cursor = helper.getReadableDatabase().query(t.table, projection, and(t.where, selection), selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues row = new ContentValues(values);
		if (t.column != null && !row.containsKey(t.column)) {
			row.put(t.column, String.valueOf(t.value));
		}
		if ("sms".equals(t.table) && !row.containsKey("thread_id") && row.getAsString("address") != null) {
			row.put("thread_id", getOrCreateThreadId(Collections.singletonList(row.getAsString("address"))));
		}
		if ("sms".equals(t.table) && !row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		if ("part".equals(t.table) && !"text/plain".equals(row.getAsString("ct"))
				&& !"application/smil".equals(row.getAsString("ct"))) {
			// As the system's provider: a part other than text or SMIL keeps its data in a file of the provider's.
			try {
				row.put("_data", File.createTempFile("PART_", "", getContext().getDir("parts", 0)).getPath());
			} catch (IOException e) {
				throw new IllegalStateException("cannot create the part's data file", e);
			}
		}
		long id = helper.getWritableDatabase().insert(t.table, null, row);
		changed(uri);
		if ("pdu".equals(t.table)) {
			return ContentUris.withAppendedId(Uri.parse("content://mms"), id);
		}
		if ("part".equals(t.table)) {
			return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
		}
		return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int count = helper.getWritableDatabase().update(t.table, values, and(t.where, selection), selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = and(t.where, selection);
		int count;
		if ("pdu".equals(t.table)) {
			// The parts and addresses of deleted mms go with them.
			String ids = "SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where);
			db.execSQL("DELETE FROM part WHERE mid IN (" + ids + ")", selectionArgs == null ? new Object[0] : selectionArgs);
			db.execSQL("DELETE FROM addr WHERE msg_id IN (" + ids + ")", selectionArgs == null ? new Object[0] : selectionArgs);
		}
		count = db.delete(t.table, where, selectionArgs);
		changed(uri);
		db.execSQL("DELETE FROM threads WHERE message_count = 0");
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[]{"_data"}, null, null, null);
		String path = null;
		if (c.moveToFirst()) {
			path = c.getString(0);
		}
		c.close();
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	/** Canonical ids of the recipients, sorted and joined by spaces, name one thread. */
	private long getOrCreateThreadId(List<String> recipients) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Long> ids = new ArrayList<>();
		for (String address : recipients) {
			long id;
			Cursor c = db.query("canonical_addresses", new String[]{"_id"}, "address = ?", new String[]{address},
					null, null, null);
			if (c.moveToFirst()) {
				id = c.getLong(0);
			} else {
				ContentValues v = new ContentValues();
				v.put("address", address);
				id = db.insert("canonical_addresses", null, v);
			}
			c.close();
			ids.add(id);
		}
		Collections.sort(ids);
		String recipientIds = TextUtils.join(" ", ids);
		Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{recipientIds},
				null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("recipient_ids", recipientIds);
		v.put("date", System.currentTimeMillis());
		return db.insert("threads", null, v);
	}

	private void changed(Uri uri) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("UPDATE threads SET"
				+ " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = threads._id)"
				+ " + (SELECT COUNT(*) FROM pdu WHERE thread_id = threads._id),"
				+ " date = MAX(IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = threads._id), 0),"
				+ " IFNULL((SELECT MAX(date) * 1000 FROM pdu WHERE thread_id = threads._id), 0)),"
				+ " has_attachment = EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid = pdu._id"
				+ " WHERE pdu.thread_id = threads._id AND part.ct NOT IN ('text/plain', 'application/smil'))");
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
	}
}
