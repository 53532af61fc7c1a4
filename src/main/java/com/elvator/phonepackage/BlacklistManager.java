/*
 * Keeps the call and message blacklist in a local SQLite table and answers lookups for the
 * phone-state listeners, which call isBlocked on each ringing call and mute it through muteRinger.
 * A leading +86 is stripped before each add, remove, isBlocked and label query by number. Contact
 * names are filled in from the system contacts when an entry is added. One static writable
 * database is opened lazily through the singleton, so getInstance must run before getDatabase.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

public class BlacklistManager extends SQLiteOpenHelper {
    /**
     * Used by queryContact to reach the contacts provider.
     */
    private Context context = null;

    private static BlacklistManager instance;

    /**
     * Shared by all callers, opened on the first getDatabase call and then kept open.
     */
    private static SQLiteDatabase database;

    /**
     * The SIM listeners set this while a call is off hook and clear it when the phone goes idle.
     */
    public static boolean silenced = false;

    public BlacklistManager(Context context) {
        super(context, "blacklistdatabase.db", null, 1);
        this.context = context;
    }

    /**
     * The first context passed creates the single instance, and contexts passed later are ignored.
     */
    public static BlacklistManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlacklistManager(context);
        }
        return instance;
    }

    /**
     * 静音
     */
    public static void muteRinger(Context context, String number) {
    	// During an active call silenced is set, so a second ringing call is left alone here.
    	if (silenced) return;
    	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	// Both volumes are read before the switch to silent so they can be written back after the
    	// call is ended.
    	int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
    	int musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    	PhoneUtil.endCall2(context, false);
        // The mode is set to normal whatever it was before, and then the saved ring and music
        // volumes are restored.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
   		am.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
   		am.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
    }

    /**
     * Labels for blacklist_type values 0, 1 and any other value. Each holds a string resource that
     * is resolved with the caller's context.
     */
    enum BlockMode {
    	TELEPHONE(R.string.call_blocking),
    	MESSAGE(R.string.sms_blocking),
    	ALL(R.string.block_all);

    	private int labelRes;

    	public String getLabel(Context context) {
    		return context.getString(labelRes);
    	}

    	BlockMode(int res) {
    		labelRes = res;
    	}
    };

    /**
     * Matches the contacts' phone data against either the bare number or the number with +86 in
     * front. With no match, the id is the current time in milliseconds and the name stays null.
     * With several matches, the last row's _ID and display name win because the loop overwrites
     * them. The returned id is stored as blacklist_id.
     */
    private BlacklistItem queryContact(String number) {
        BlacklistItem entry = new BlacklistItem();
        entry.setNumber(number);
        Cursor c = context
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, "data1 = ? or data1 = ?",
                        new String[] { number, "+86" + number },
                        null);
        if(c == null || c.getCount() == 0) {
        	entry.setId(System.currentTimeMillis());
        	return entry;
        }
        String name;
        for (; c.moveToNext();) {
            long contactId = c.getLong(c
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            name = c.getString(c
            		.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            entry.setId(contactId);
            entry.setName(name);
            entry.setRemark(name);
        }
        c.close();
       	return entry;

    }

    /**
     * Changes call-log rows for this number instead of deleting them: sets type 6, marks them read
     * and clears the new flag. Only rows dated within two seconds either side of now match. For
     * example, at now = 50000 only rows with 48000 < date < 52000 change, so this must run close
     * to when the call is logged. Provider errors are printed and swallowed.
     */
    public static void deleteCallLog(Context context, String number) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, 6);
        values.put(CallLog.Calls.IS_READ, 1);
        values.put("new", 0);
        try {
            final long now = System.currentTimeMillis();
        	context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "number = ? AND date > ? AND date < ?",
                    new String[] { number, String.valueOf(now - 2000L), String.valueOf(now + 2000L)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for a null entry, an id of 0 or an SQLException, and 0 otherwise, even when no
     * row has that blacklist_id. The number is written as given, without the +86 stripping that
     * the add methods apply.
     */
    public int updateBlacklistEntry(BlacklistItem entry) {
        if (entry == null || entry.getId() == 0) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("blacklist_name", entry.getName());
            values.put("blacklist_number", entry.getNumber());
            values.put("blacklist_remark", entry.getRemark());
            values.put("blacklist_type", entry.getType());

            SQLiteDatabase database = this.getDatabase();
            database.update("blacklist_table", values,
                    "blacklist_id = ?", new String[] {
                        String.valueOf(entry.getId())
                    });
        } catch (SQLException sqlex) {
            return -1;
        }
        return 0;
    }

    /**
     * 添加到黑名单
     *
     * @return 添加的条目，添加失败时返回 null
     */
    public BlacklistItem addToBlacklist(String number, int filterType) {

        // 将+86去掉
        number = number.startsWith("+86") ? number.substring(3, number.length()) : number;

        // number must not be null. The remark is stored as the contact name, so a number with no
        // contact gets a null name and remark. The schema has no unique constraint, so adding the
        // same number twice creates two rows.
        BlacklistItem entry = null;
        try {
        	ContentValues values = new ContentValues();
        	// For example, +8612345 is stored as 12345, and queryContact still tries +8612345
        	// against the contacts.
        	entry = queryContact(number);
            values.put("blacklist_id", entry.getId());
            values.put("blacklist_name", entry.getName());
            values.put("blacklist_number", number);
            values.put("blacklist_remark", entry.getName());
            values.put("blacklist_type", filterType);

            SQLiteDatabase database = this.getDatabase();
            database.insertOrThrow("blacklist_table", null, values);
        } catch (SQLException sqlex) {
            return null;
        }
        return entry;
    }

    public BlacklistItem addToBlacklist(String number, String name, int filterType) {
    	// A null or empty name falls back to the contact lookup. Otherwise the given name replaces
    	// the contact's name and remark, both in the row and in the returned entry.
    	if (TextUtils.isEmpty(name)) {
    		return addToBlacklist(number, filterType);
    	}

        // 将+86去掉
        number = number.startsWith("+86") ? number.substring(3, number.length()) : number;

        BlacklistItem entry = null;
        try {
        	ContentValues values = new ContentValues();
        	entry = queryContact(number);
        	entry.setName(name);
        	entry.setRemark(name);
            values.put("blacklist_id", entry.getId());
            values.put("blacklist_name", name);
            values.put("blacklist_number", number);
            values.put("blacklist_remark", name);
            values.put("blacklist_type", filterType);

            SQLiteDatabase database = this.getDatabase();
            database.insertOrThrow("blacklist_table", null, values);
        } catch (SQLException sqlex) {
            return null;
        }
        return entry;
    }

    /**
     * Returns the label of the first row stored for the number, or null when the number is not
     * listed.
     */
    public String getBlockModeLabel(Context context, String number) {
    	String selection = "";
    	number = number.startsWith("+86") ? number.substring(3, number.length()) : number;
    	selection = "blacklist_number = ?";
		Cursor c = getDatabase().query("blacklist_table", null, selection, new String[] { number }, null, null, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int blockType = c.getInt(c.getColumnIndex("blacklist_type"));
				BlockMode bm;
				switch (blockType) {
				case 0:
					bm = BlockMode.TELEPHONE;
					break;
				case 1:
					bm = BlockMode.MESSAGE;
					break;
				default:
					bm = BlockMode.ALL;
					break;
				}
				return bm.getLabel(context);
			}
		}
		return null;
    }

    /**
     * 从黑名单中移除联系人
     *
     * @param number
     *            联系人手机号码
     * @return int 返回0，表示正常；返回-1，表示有错误
     */
    public int removeFromBlacklist(String number) {
        // 将+86去掉
        number = number.startsWith("+86") ? number.substring(3, number.length()) : number;
        // Deletes every row with this number, including duplicates, and returns 0 even when none
        // matched.
        try {
            SQLiteDatabase database = this.getDatabase();
            database.delete("blacklist_table", new StringBuilder(
                    "blacklist_number").append(" = ?").toString(),
                    new String[] {
                        number
                    });
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 判断某个联系人是否存在于黑名单中
     *
     * @param number
     *            要判断的手机号码
     * @return boolean 存在返回true, 不存在返回false
     */
    public boolean isBlocked(String number, int type) {
    	if (number == null) return false;
        String selection = "";
        // 将+86去掉
        number = number.startsWith("+86") ? number.substring(3, number.length()) : number;
        // type -1 matches any mode. Any other type also matches rows of type 2. For example,
        // isBlocked(n, 0) for a ringing call finds rows of type 0 or 2 but not a message-only row
        // of type 1.
        if (type == -1) {
            selection = "blacklist_number = ?";
        } else { // type为2，表示既拦截短信，也拦截电话
            selection = "blacklist_number = ? and (blacklist_type = " + type + " or blacklist_type = 2)";
        }
        Cursor c = getDatabase().query("blacklist_table", null, selection, new String[] { number }, null, null, null);
        boolean result = false;
        if (c != null) {
            result = c.getCount() > 0;
            c.close();
        }

        return result;
    }

    /**
     * @param id
     *            要删除的联系人的 id .
     * @return int - 返回0表示成功，返回-1，表示有错误
     */
    public int removeById(long id) {
        // Matches blacklist_id, the id from queryContact, and not the table's own id primary key.
        try {
            SQLiteDatabase database = this.getDatabase();
            database.delete("blacklist_table", new StringBuilder("blacklist_id")
                    .append(" = ?").toString(), new String[]{String.valueOf(id)});
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLite assigns id. Neither blacklist_id nor blacklist_number is unique.
        final String createTable = "CREATE TABLE IF NOT EXISTS blacklist_table (id INTEGER PRIMARY KEY, "
                + "blacklist_id INTEGER, blacklist_name TEXT, blacklist_number TEXT, blacklist_type INTEGER, "
                + "blacklist_remark TEXT )";
        database.execSQL(createTable);
    }

    @Override
    public void onUpgrade(
            SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Opens the database through the static instance rather than this object, then caches it
     * statically for every later call.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null)
            database = instance.getWritableDatabase();
        return database;
    }

    /**
     * 查询所有的号码黑名单
     *
     * @return 黑名单列表
     */
    public List<BlacklistItem> getAllEntries() {
    	// Never returns null: an empty table and a query that throws SQLException both give an
    	// empty list.
    	List<BlacklistItem> entryList = new ArrayList<BlacklistItem>();
        try {
            SQLiteDatabase database = this.getDatabase();
            Cursor c = database.query("blacklist_table", null, null, null,
                    null, null, null);
            if (c != null) {
            	if (c.getCount() > 0) {
	                while (c.moveToNext()) {
	                    long entryId = c.getLong(c
	                            .getColumnIndex("blacklist_id"));
	                    String name = c.getString(c
	                            .getColumnIndex("blacklist_name"));
	                    String number = c.getString(c
	                            .getColumnIndex("blacklist_number"));
	                    String remark = c.getString(c
	                            .getColumnIndex("blacklist_remark"));
	                    int type = c.getInt(c.getColumnIndex("blacklist_type"));
	                    BlacklistItem entry;
	                    // A row with no remark takes its name and remark from a fresh contact
	                    // lookup when that lookup finds a name. Otherwise the stored values are used. An
	                    // SQLException ends the loop and returns the rows read so far.
	                    if (remark == null && number != null &&
	                    	(entry = queryContact(number)).getRemark() != null) {
	                    	// The lookup's display name becomes both name and remark, while the
	                    	// stored blacklist_id and type are kept.
	                    	entry = new BlacklistItem(entryId, entry.getName(), number, entry.getRemark(), type);
	                    } else {
		                    entry = new BlacklistItem(entryId, name, number, remark, type);
	                    }
	                    entryList.add(entry);
	                }
            	}
            }
        } catch (SQLException e) {
        	// do nothing
        }
        return entryList;
    }
}
