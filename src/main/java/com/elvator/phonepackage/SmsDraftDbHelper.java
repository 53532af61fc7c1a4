/*
 * Stores SMS drafts in one SQLite table, smsdraft, with an auto-increment id, the recipient name
 * and number, the text and a save time. Every static method goes through the single helper from
 * getInstance and opens the database for writing or reading on each call. closeInstance closes the
 * helper and clears the reference, so the next call reopens it. Save times are stored as the text
 * of System.currentTimeMillis, and listings sort on that text in descending order.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsDraftDbHelper extends SQLiteOpenHelper {

    private static SmsDraftDbHelper instance;

    private SmsDraftDbHelper(Context context) {
        // Database file smsdraft.db at schema version 1.
        super(context, "smsdraft.db", null, 1);
    }

    /**
     * Returns the number of rows removed, which is 0 when the table is empty.
     */
    public static int deleteAll(Context context) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int effectedCount = db.delete("smsdraft", null, null);
        return effectedCount;
    }

    /**
     * Returns 1 when a draft with that id existed and 0 otherwise, since id is the primary key.
     */
    public static int deleteById(Context context, long id) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int effectedCount = db.delete("smsdraft", "id=?", new String[] { String.valueOf(id) });
        return effectedCount;
    }

    /**
     * Overwrites every field of the draft and sets its time to now. Returns the number of rows
     * changed, which is 0 when the id is unknown.
     */
    public static int updateDraft(Context context, long id, String toName, String toNumber, String toText) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("displayname", toName);
        values.put("tel", toNumber);
        values.put("smscontent", toText);
        values.put("date", String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int effectedCount = db.update("smsdraft", values, "id=?", new String[] { String.valueOf(id) });
        return effectedCount;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insertDraft(Context context, String toName, String toNumber, String toText) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("displayname", toName);
        values.put("tel", toNumber);
        values.put("smscontent", toText);
        values.put("date", String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("smsdraft", null, values);
        return rowId;
    }

    /**
     * The caller owns the returned cursor and must close it. It holds at most one row because id
     * is the primary key.
     */
    public static Cursor queryById(Context context, long id) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("smsdraft", null, "id=" + id, null, null, null, "date DESC");
        return cursor;
    }

    /**
     * Only the Context from the first call is used to build the helper. Later calls return the
     * same helper whatever Context they pass.
     */
    public static SmsDraftDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SmsDraftDbHelper(context);
        }
        return instance;
    }

    /**
     * Counts drafts by running a full query, then closes the cursor before returning.
     */
    public static int getCount(Context context) {
        SmsDraftDbHelper instance = SmsDraftDbHelper.getInstance(context);
        SQLiteDatabase database = instance.getReadableDatabase();
        Cursor cursor = database.query("smsdraft", null, null, null, null, null, "date DESC");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns all drafts, newest first; the caller must close the cursor.
     */
    public static Cursor queryAll(Context context) {
        SQLiteOpenHelper dbHelper = SmsDraftDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("smsdraft", null, null, null, null, null, "date DESC");
        return cursor;
    }

    /**
     * After this call, the next use of any method builds a new helper.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("create table if not exists smsdraft (id INTEGER PRIMARY KEY AUTOINCREMENT, displayname TEXT, tel TEXT, smscontent TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
