// Stand-in for the system contacts provider (authority "com.android.contacts"), which Robolectric lacks.
// Install it in a test with com.android.providers.ContactsProviderHost.install() (src/test/java).
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite-backed contacts: raw_contacts, data and groups tables, one aggregate contact per raw
 * contact (contacts table). Reads go through views that join the contact columns (display_name,
 * sort_key, starred, has_phone_number, lookup, custom_ringtone) the way the real provider does.
 * The display name is the structured name's display_name, else given + family name, else the
 * first phone number. PHONE_NUMBERS_EQUAL(a, b, x) in a selection compares the numbers without
 * spaces, dashes and brackets.
 */
public class ContactsProvider2 extends ContentProvider {
	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private static final int CONTACTS = 1;
	private static final int CONTACTS_ID = 2;
	private static final int CONTACTS_LOOKUP = 3;
	private static final int CONTACTS_LOOKUP_ID = 4;
	private static final int CONTACTS_VCARD = 5;
	private static final int RAW_CONTACTS = 10;
	private static final int RAW_CONTACTS_ID = 11;
	private static final int DATA = 20;
	private static final int DATA_ID = 21;
	private static final int PHONES = 30;
	private static final int PHONES_ID = 31;
	private static final int PHONES_FILTER = 32;
	private static final int EMAILS = 33;
	private static final int POSTALS = 34;
	private static final int PHONE_LOOKUP = 40;
	private static final int GROUPS = 50;
	private static final int GROUPS_ID = 51;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
		MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		MATCHER.addURI(AUTHORITY, "contacts/as_vcard/*", CONTACTS_VCARD);
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
		MATCHER.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER);
		MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
		MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
		MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
	}

	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";

	/** A number with spaces, dashes, dots and brackets removed, as SQL over column or value x. */
	private static String stripped(String x) {
		return "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + x + ",' ',''),'-',''),'(',''),')',''),'.','')";
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// An in-memory database: each installed provider starts empty.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER NOT NULL DEFAULT 0,"
						+ " custom_ringtone TEXT, times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER,"
						+ " photo_id INTEGER, contact_presence INTEGER)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, sourceid TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " indicate_phone_or_sim_contact INTEGER DEFAULT -1, index_in_sim INTEGER,"
						+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
						+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
						+ " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
						+ " account_name TEXT, account_type TEXT, sourceid TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " group_visible INTEGER NOT NULL DEFAULT 1, system_id TEXT)");
				String nameOf = "(SELECT COALESCE(d.data1, NULLIF(TRIM(COALESCE(d.data2,'') || ' ' || COALESCE(d.data3,'')), ''))"
						+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
						+ " WHERE r.contact_id = c._id AND d.mimetype = '" + NAME + "' ORDER BY d._id LIMIT 1)";
				String firstNumber = "(SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
						+ " WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "' ORDER BY d._id LIMIT 1)";
				db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, COALESCE(" + nameOf + ", " + firstNumber + ") AS display_name,"
						+ " COALESCE(" + nameOf + ", " + firstNumber + ") AS display_name_alt,"
						+ " COALESCE(" + nameOf + ", " + firstNumber + ") AS sort_key,"
						+ " COALESCE(" + nameOf + ", " + firstNumber + ") AS sort_key_alt,"
						+ " (" + firstNumber + " IS NOT NULL) AS has_phone_number, CAST(c._id AS TEXT) AS lookup,"
						+ " c.starred AS starred, c.custom_ringtone AS custom_ringtone, c.times_contacted AS times_contacted,"
						+ " c.last_time_contacted AS last_time_contacted, c.photo_id AS photo_id, c.contact_presence AS contact_presence,"
						+ " 1 AS in_visible_group, (SELECT MIN(r._id) FROM raw_contacts r WHERE r.contact_id = c._id) AS name_raw_contact_id"
						+ " FROM contacts c");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
						+ " r.account_type AS account_type, r.sourceid AS sourceid, r.deleted AS deleted,"
						+ " r.indicate_phone_or_sim_contact AS indicate_phone_or_sim_contact, r.index_in_sim AS index_in_sim,"
						+ " r.sync1 AS sync1, r.sync2 AS sync2, c.display_name AS display_name, c.display_name_alt AS display_name_alt,"
						+ " c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt, c.has_phone_number AS has_phone_number,"
						+ " c.lookup AS lookup, c.starred AS starred, c.custom_ringtone AS custom_ringtone,"
						+ " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
						+ " c.photo_id AS photo_id, c.contact_presence AS contact_presence, c.in_visible_group AS in_visible_group"
						+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON c._id = r.contact_id");
				db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, c.display_name AS display_name, c.starred AS starred,"
						+ " c.custom_ringtone AS custom_ringtone FROM raw_contacts r LEFT JOIN view_contacts c ON c._id = r.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Rewrites PHONE_NUMBERS_EQUAL(a, b, x) into a comparison of the stripped numbers. */
	private static String fixSelection(String selection) {
		if (selection == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int from = 0;
		int at;
		while ((at = selection.indexOf("PHONE_NUMBERS_EQUAL(", from)) >= 0) {
			out.append(selection, from, at);
			int start = at + "PHONE_NUMBERS_EQUAL(".length();
			List<String> args = new ArrayList<>();
			int depth = 0;
			boolean quoted = false;
			int argStart = start;
			int i = start;
			for (; i < selection.length(); i++) {
				char c = selection.charAt(i);
				if (c == '\'') {
					quoted = !quoted;
				} else if (!quoted && c == '(') {
					depth++;
				} else if (!quoted && c == ')') {
					if (depth == 0) {
						break;
					}
					depth--;
				} else if (!quoted && c == ',' && depth == 0) {
					args.add(selection.substring(argStart, i).trim());
					argStart = i + 1;
				}
			}
			args.add(selection.substring(argStart, i).trim());
			out.append("(").append(stripped(args.get(0))).append(" = ").append(stripped(args.get(1))).append(")");
			from = i + 1;
		}
		out.append(selection.substring(from));
		return out.toString();
	}

	private static String and(String a, String b) {
		if (a == null || a.trim().isEmpty()) {
			return b;
		}
		if (b == null || b.trim().isEmpty()) {
			return a;
		}
		return "(" + a + ") AND (" + b + ")";
	}

	private static String[] args(String[] a, String... more) {
		if (a == null) {
			return more.length == 0 ? null : more;
		}
		String[] all = Arrays.copyOf(a, a.length + more.length);
		System.arraycopy(more, 0, all, a.length, more.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sel = fixSelection(selection);
		String table;
		String[] selArgs = selectionArgs;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "view_contacts";
			break;
		case CONTACTS_ID:
		case CONTACTS_LOOKUP_ID:
			table = "view_contacts";
			sel = and(sel, "_id = " + ContentUris.parseId(uri));
			break;
		case CONTACTS_LOOKUP:
			table = "view_contacts";
			sel = and(sel, "lookup = ?");
			selArgs = args(selArgs, uri.getLastPathSegment());
			break;
		case RAW_CONTACTS:
			table = "view_raw_contacts";
			break;
		case RAW_CONTACTS_ID:
			table = "view_raw_contacts";
			sel = and(sel, "_id = " + ContentUris.parseId(uri));
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ID:
		case PHONES_ID:
			table = "view_data";
			sel = and(sel, "_id = " + ContentUris.parseId(uri));
			break;
		case PHONES:
			table = "view_data";
			sel = and("mimetype = '" + PHONE + "'", sel);
			break;
		case EMAILS:
			table = "view_data";
			sel = and("mimetype = '" + EMAIL + "'", sel);
			break;
		case POSTALS:
			table = "view_data";
			sel = and("mimetype = '" + POSTAL + "'", sel);
			break;
		case PHONES_FILTER: {
			// A number or the start of a name.
			table = "view_data";
			String filter = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "";
			sel = and(and("mimetype = '" + PHONE + "'", "(" + stripped("data1") + " LIKE '%' || " + stripped("?")
					+ " || '%') OR display_name LIKE ? || '%'"), sel);
			selArgs = args(new String[] { filter, filter }, selArgs == null ? new String[0] : selArgs);
			break;
		}
		case PHONE_LOOKUP: {
			String number = uri.getLastPathSegment();
			String lookup = "SELECT contact_id AS _id, contact_id, display_name, data1 AS number, data2 AS type, data3 AS label,"
					+ " lookup, custom_ringtone, starred, has_phone_number, photo_id, in_visible_group"
					+ " FROM view_data WHERE mimetype = '" + PHONE + "' AND " + stripped("data1") + " = " + stripped("?");
			String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM (" + lookup + ")"
					+ (sel == null ? "" : " WHERE " + sel) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
			Cursor cursor = db.rawQuery(sql, args(new String[] { number }, selArgs == null ? new String[0] : selArgs));
			cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
			return cursor;
		}
		case GROUPS:
			table = "groups";
			break;
		case GROUPS_ID:
			table = "groups";
			sel = and(sel, "_id = " + ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = db.query(table, projection, sel, selArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return ContactsContract.Contacts.CONTENT_TYPE;
		case CONTACTS_VCARD:
			return ContactsContract.Contacts.CONTENT_VCARD_TYPE;
		case PHONES:
			return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		long id;
		Uri base;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS: {
			// Each raw contact is aggregated into a contact of its own.
			ContentValues contact = new ContentValues();
			moveValue(v, contact, "starred");
			moveValue(v, contact, "custom_ringtone");
			v.remove("display_name");
			long contactId = db.insert("contacts", "custom_ringtone", contact);
			v.put("contact_id", contactId);
			id = db.insert("raw_contacts", null, v);
			base = ContactsContract.RawContacts.CONTENT_URI;
			break;
		}
		case DATA:
		case PHONES:
		case EMAILS:
		case POSTALS:
			if (MATCHER.match(uri) == PHONES) {
				v.put("mimetype", PHONE);
			}
			id = db.insert("data", null, dataValues(v));
			base = ContactsContract.Data.CONTENT_URI;
			break;
		case GROUPS:
			id = db.insert("groups", "title", v);
			base = ContactsContract.Groups.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(base, id);
	}

	private static void moveValue(ContentValues from, ContentValues to, String key) {
		if (from.containsKey(key)) {
			to.put(key, from.getAsString(key));
			from.remove(key);
		}
	}

	/** Data rows keep only the data table's own columns. */
	private static ContentValues dataValues(ContentValues v) {
		ContentValues out = new ContentValues();
		for (String key : v.keySet()) {
			if (key.equals("raw_contact_id") || key.equals("mimetype") || key.equals("is_primary")
					|| key.equals("is_super_primary") || key.matches("data([1-9]|1[0-5])")) {
				Object value = v.get(key);
				out.put(key, value == null ? null : value.toString());
			}
		}
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sel = fixSelection(selection);
		int count;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			count = db.update("contacts", contactValues(values), "_id IN (SELECT _id FROM view_contacts"
					+ (sel == null ? "" : " WHERE " + sel) + ")", selectionArgs);
			break;
		case CONTACTS_ID:
			count = db.update("contacts", contactValues(values), and(sel, "_id = " + ContentUris.parseId(uri)), selectionArgs);
			break;
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID: {
			ContentValues v = new ContentValues(values);
			ContentValues contact = new ContentValues();
			moveValue(v, contact, "starred");
			moveValue(v, contact, "custom_ringtone");
			String where = MATCHER.match(uri) == RAW_CONTACTS_ID ? and(sel, "_id = " + ContentUris.parseId(uri)) : sel;
			if (contact.size() > 0) {
				db.update("contacts", contact, "_id IN (SELECT contact_id FROM raw_contacts"
						+ (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
			}
			count = v.size() == 0 ? 0 : db.update("raw_contacts", v, where, selectionArgs);
			break;
		}
		case DATA:
		case PHONES:
		case DATA_ID: {
			String where = MATCHER.match(uri) == PHONES ? and("mimetype = '" + PHONE + "'", sel)
					: MATCHER.match(uri) == DATA_ID ? and(sel, "_id = " + ContentUris.parseId(uri)) : sel;
			count = db.update("data", dataValues(values), "_id IN (SELECT _id FROM view_data"
					+ (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
			break;
		}
		case GROUPS:
			count = db.update("groups", values, sel, selectionArgs);
			break;
		case GROUPS_ID:
			count = db.update("groups", values, and(sel, "_id = " + ContentUris.parseId(uri)), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private static ContentValues contactValues(ContentValues values) {
		ContentValues out = new ContentValues();
		for (String key : new String[] { "starred", "custom_ringtone", "times_contacted", "last_time_contacted" }) {
			if (values.containsKey(key)) {
				Object value = values.get(key);
				out.put(key, value == null ? null : value.toString());
			}
		}
		return out;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sel = fixSelection(selection);
		int count;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			count = deleteContacts(db, "SELECT _id FROM view_contacts" + (sel == null ? "" : " WHERE " + sel), selectionArgs);
			break;
		case CONTACTS_ID:
		case CONTACTS_LOOKUP_ID:
			count = deleteContacts(db, "SELECT _id FROM view_contacts WHERE " + and(sel, "_id = " + ContentUris.parseId(uri)),
					selectionArgs);
			break;
		case CONTACTS_LOOKUP:
			count = deleteContacts(db, "SELECT _id FROM view_contacts WHERE " + and(sel, "lookup = ?"),
					args(selectionArgs, uri.getLastPathSegment()));
			break;
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID: {
			String where = MATCHER.match(uri) == RAW_CONTACTS_ID ? and(sel, "_id = " + ContentUris.parseId(uri)) : sel;
			String rawIds = "SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where);
			db.delete("data", "raw_contact_id IN (" + rawIds + ")", selectionArgs);
			count = db.delete("raw_contacts", where, selectionArgs);
			db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
			break;
		}
		case DATA:
		case DATA_ID:
		case PHONES: {
			String where = MATCHER.match(uri) == PHONES ? and("mimetype = '" + PHONE + "'", sel)
					: MATCHER.match(uri) == DATA_ID ? and(sel, "_id = " + ContentUris.parseId(uri)) : sel;
			count = db.delete("data", "_id IN (SELECT _id FROM view_data" + (where == null ? "" : " WHERE " + where) + ")",
					selectionArgs);
			break;
		}
		case GROUPS:
			count = db.delete("groups", sel, selectionArgs);
			break;
		case GROUPS_ID:
			count = db.delete("groups", and(sel, "_id = " + ContentUris.parseId(uri)), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Deletes the contacts whose ids the query returns, with their raw contacts and data. */
	private int deleteContacts(SQLiteDatabase db, String idQuery, String[] selectionArgs) {
		List<String> ids = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(idQuery, selectionArgs)) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		}
		for (String id : ids) {
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new String[] { id });
			db.delete("raw_contacts", "contact_id = ?", new String[] { id });
			db.delete("contacts", "_id = ?", new String[] { id });
		}
		return ids.size();
	}

	/** contacts/as_vcard/LOOKUP: the contact as a vCard 3.0 (name, phones, emails). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != CONTACTS_VCARD) {
			throw new FileNotFoundException(uri.toString());
		}
		StringBuilder card = new StringBuilder();
		try (Cursor cursor = query(ContactsContract.Data.CONTENT_URI, new String[] { "display_name", "mimetype", "data1" },
				"lookup = ?", new String[] { uri.getLastPathSegment() }, "_id")) {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			card.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(cursor.getString(0)).append("\r\n");
			do {
				if (PHONE.equals(cursor.getString(1))) {
					card.append("TEL:").append(cursor.getString(2)).append("\r\n");
				} else if (EMAIL.equals(cursor.getString(1))) {
					card.append("EMAIL:").append(cursor.getString(2)).append("\r\n");
				}
			} while (cursor.moveToNext());
			card.append("END:VCARD\r\n");
		}
		File file = new File(getContext().getCacheDir(), "contact-" + uri.getLastPathSegment() + ".vcf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(card.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * On a device a change of the authority's root reaches the watchers of every address under it;
	 * under Robolectric it reaches only those of the root, so the contacts, whose rows every change
	 * but a group's touches, are notified by their own address too.
	 */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		int match = MATCHER.match(uri);
		if (match != GROUPS && match != GROUPS_ID) {
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		}
	}
}
