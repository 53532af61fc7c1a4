/*
 * Manages contacts stored on the SIM card through the ADN provider and mirrors each one as a raw
 * contact in the Contacts provider. loadInstance first detects how this device links ADN entries
 * to raw contacts. It takes the first ADN entry, finds its index column, looks up a phone row with
 * the same name and number, and then either recognizes one of two fixed account pairs (huaweiMode)
 * or finds a raw-contact column whose value matches the SIM index. The result is saved in the
 * SharedPreferences file "SingleSimContactOperate", so later loads skip detection, while the
 * static status records the outcome and limits retries. Inserts write the ADN entry first and then
 * the raw contact; updates and deletes go to the ADN provider.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceUtil;

/**
 * 管理Sim联系人
 *
 */
public class SimContactManager {

    /**
     * Outcome of SIM contact detection; the constructors set EFFICTIVE and loadInstance sets the
     * other states on failure.
     */
    enum SimStatus {
        EFFICTIVE, // 有用
        TORESTART, // 需要重启才能恢复
        UNSUPPORT, // 该机型不支持
        UNKNOW,    // 原因不明
        UNCKECKED; // 未检测
    }

    private static final Uri ADN_URI = Uri.parse("content://icc/adn");
    private static SimContactManager instance = null;
    /**
     * Static and shared by all instances; getInstance only tries to load while this is UNCKECKED.
     */
    private static SimStatus status = SimStatus.UNCKECKED;
    private static boolean simAvailable = false; //为false时不支持SIM卡联系人操作
    private String accountName = null;
    private String accountType = null;
    /**
     * Name of the raw-contact column that holds the SIM index, such as "index_in_sim" or
     * "sourceid"; it stays null in huaweiMode.
     */
    private String indexKeyColumn = null;
    /**
     * Holds the name of the ADN index column (for example "srecid"), not an index value;
     * insertContact and updateContact check it for "srecid".
     */
    private String indexValue = null;
    /**
     * True when raw contacts have the column indicate_phone_or_sim_contact; inserts then fill it
     * with the subscription id of slot 0.
     */
    private boolean indicatePhoneOrSim = false;
    /**
     * Projection returned by getColumnNames; getSimIndex reads its last entries.
     */
    private String[] columnNames = null;
    private boolean huaweiMode = false;

    //华为的独特模式
    private SimContactManager(String accountName, String accountType) {
        // Leaves indexKeyColumn and indexValue null, so insertRawContactWithId writes no index
        // column and getSimIndex compares account names instead.
        status = SimStatus.EFFICTIVE;
        this.accountName = accountName;
        this.accountType = accountType;
        this.huaweiMode = true;
        // Ends with account name and type so that getSimIndex can read account_name from cursors
        // built with this projection.
        columnNames = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED,
                ContactsContract.Data.TIMES_CONTACTED,
                ContactsContract.Data.CONTACT_PRESENCE,
                ContactsContract.Data.PHOTO_ID,
                ContactsContract.Data.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE,
        };
    }

    private SimContactManager(String accountName, String accountType,
                              String indexKeyColumn, String indexValue, boolean indicatePhoneOrSim) {
        status = SimStatus.EFFICTIVE;
        this.accountName = accountName;
        this.accountType = accountType;
        this.indexKeyColumn = indexKeyColumn;
        this.indexValue = indexValue;
        this.indicatePhoneOrSim = indicatePhoneOrSim;
        // Ends with indexKeyColumn so that getSimIndex can read the SIM index from cursors built
        // with this projection.
        columnNames = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED,
                ContactsContract.Data.TIMES_CONTACTED,
                ContactsContract.Data.CONTACT_PRESENCE,
                ContactsContract.Data.PHOTO_ID,
                ContactsContract.Data.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                indexKeyColumn,
        };
    }

    /**
     * Returns a configured manager or null; each null return except the SIM-not-ready case leaves
     * status set to something other than UNCKECKED.
     */
    private static final SimContactManager loadInstance(Context context) {
        if (!simAvailable) {
            status = SimStatus.UNSUPPORT;
            return null;
        }
        long startTime = System.currentTimeMillis();
        // 该机型直接视为不支持
        if ("ZTE_ZTE STAR_P898S10".equals(DeviceUtil.getBuildKey())) {
            status = SimStatus.UNSUPPORT;
            return null;
        }
        // A SIM that is not ready returns null without changing status, so the next getInstance
        // call tries again.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("SingleSimContactOperate", 0);
        boolean isCkecked = prefs.getBoolean("checked", false);
        // Detection already succeeded once: rebuild the manager from the saved values without
        // querying any provider.
        if (isCkecked) {
            if (prefs.getBoolean("isHuaweiMode", false)) {
                String accountName = prefs.getString("account_name", "");
                String accountType = prefs.getString("account_type", "");
                return new SimContactManager(accountName, accountType);
            }
            String accountName = prefs.getString("account_name", "");
            String accountType = prefs.getString("account_type", "");
            String indexKeyColumn = prefs.getString("indexinsim_key", "");
            String indexValue = prefs.getString("indexinsim", "");
            boolean indicatePhoneOrSim = prefs.getBoolean("indicate_phone_or_sim_contact", false);
            return new SimContactManager(accountName, accountType,
                    indexKeyColumn, indexValue, indicatePhoneOrSim);
        } else {//没有检测过
            // First run: detect the index columns from live data; a null ADN cursor leaves status
            // UNCKECKED, which turns into UNKNOW below.
            ContentResolver resolver = context.getContentResolver();
            /**
             * 查看sim联系人数据
             * indexValue是sim联系人中用作索引的列名;
             */
            Cursor simAdndata = resolver.query(ADN_URI, null, null, null, null); /* 读取Sim card contacts */
            if (simAdndata != null) {
                //SIM卡中有联系人
                if (simAdndata.getCount() > 0) {
                    String indexValue = null;
                    String indexKey = null;
                    // Candidate ADN index columns in priority order; the first one present wins,
                    // so a provider with both "index" and "_id" gives indexValue "index".
                    String[] simcontractsKeys = new String[]{"adn_index", "srecid", "index", "_id"};
                    for (int i = 0; i < simcontractsKeys.length; i++) {
                        indexKey = simcontractsKeys[i];
                        indexValue = simAdndata.getColumnIndex(indexKey) == -1 ? null : indexKey;
                        if (indexValue != null) {
                            break;
                        }
                    }
                    // If no candidate column exists, nothing is saved and status ends as UNKNOW.
                    if (indexValue != null) {
                        // Only the first ADN entry is used as a probe for the matching phone row.
                        simAdndata.moveToFirst();
                        String simContractName = simAdndata.getString(simAdndata.getColumnIndex("name"));
                        String simContractNumber = simAdndata.getString(simAdndata.getColumnIndex("number"));
                        //SIM联系人索引值
                        String simIndexValue = simAdndata.getString(simAdndata.getColumnIndex(indexValue));
                        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?" + " and " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
                        final String arg1 = simContractName;
                        final String arg2 = simContractNumber;
                        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, new String[]{arg1, arg2}, null);
                        // No phone row has the probe's name and number, so the device is marked
                        // UNSUPPORT.
                        if (cursor.getCount() > 0) {
                            // The account pair is checked on the first matching row only; later
                            // rows go straight to the index-column search.
                            boolean firstHuaweiFailed = true;
                            String[] betteridxwithphone = new String[]{"index_in_sim", "sourceid"};
                            while (cursor.moveToNext()) {
                                //联系人对应的是华为帐号
                                if (firstHuaweiFailed) {
                                    firstHuaweiFailed = false;
                                    String accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                                    String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                                    // Because && binds tighter than ||, either account pair
                                    // selects huaweiMode; the saved account is always the SIM
                                    // pair.
                                    if ("com.android.huawei.phone".equals(accountType) && "Phone".equals(accountName) ||
                                            "com.android.huawei.sim".equals(accountType) && "SIM".equals(accountName)) {
                                        Editor edit = prefs.edit();
                                        edit.putBoolean("checked", true);
                                        edit.putBoolean("isHuaweiMode", true);
                                        edit.putString("account_name", "SIM");
                                        edit.putString("account_type", "com.android.huawei.sim");
                                        edit.commit();
                                        cursor.close();
                                        simAdndata.close();
                                        return new SimContactManager(accountName, accountType);
                                    }
                                }
                                // For each matching row, tries "index_in_sim" and then "sourceid";
                                // the first column whose value matches the SIM index is saved as
                                // indexKeyColumn.
                                for (int i = 0; i < betteridxwithphone.length; i++) {
                                    int colIdx = cursor.getColumnIndex(betteridxwithphone[i]);
                                    if (colIdx != -1) {
                                        String con = cursor.getString(colIdx);
                                        boolean found = simIndexValue.equals(con);
                                        // With an "_id" index, a near value also counts: SIM index
                                        // "5" against column value "4" gives 5-4=1, which is at
                                        // most 1, so found becomes true; a value that is not a
                                        // number leaves found false.
                                        if (!found && "_id".equals(indexValue)) {
                                            try {
                                                int id = Integer.valueOf(simIndexValue);
                                                int conInt = Integer.valueOf(con).intValue();
                                                if (id - conInt <= 1) {
                                                    found = true;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (found) {
                                            Editor edit = prefs.edit();
                                            edit.putBoolean("checked", true);
                                            String accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                                            edit.putString("account_name", accountName);
                                            String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                                            edit.putString("account_type", accountType);
                                            edit.putString("indexinsim_key", betteridxwithphone[i]);
                                            edit.putString("indexinsim", indexValue);
                                            // Records whether the provider has this column, not
                                            // the value of the column in this row.
                                            boolean indicatePhoneOrSim = cursor.getColumnIndex("indicate_phone_or_sim_contact") != -1;
                                            edit.putBoolean("indicate_phone_or_sim_contact", indicatePhoneOrSim);
                                            edit.commit();
                                            cursor.close();
                                            simAdndata.close();
                                            return new SimContactManager(accountName, accountType,
                                                    betteridxwithphone[i], indexValue, indicatePhoneOrSim);
                                        }
                                    }
                                }

                            }
                        } else {
                            status = SimStatus.UNSUPPORT;
                        }
                        cursor.close();
                    }
                    simAdndata.close();
                } else {
                    // The ADN table exists but is empty, so there is no probe entry; status
                    // becomes TORESTART.
                    status = SimStatus.TORESTART;
                }
            }
            // Any path that set no other state, such as a missing index column or no matching
            // index value, ends as UNKNOW.
            if (status == SimStatus.UNCKECKED) {
                status = SimStatus.UNKNOW;
            }
            return null;
        }
    }

    /**
     * Creates the raw contact for a new ADN entry, writing newId into indexKeyColumn except in
     * huaweiMode, then lets ContactTagHelper add the data rows for the number and tag.
     */
    private void insertRawContactWithId(Context context, String tag, String number, long newId) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        values.put(RawContacts.ACCOUNT_TYPE, accountType);
        if (indicatePhoneOrSim) {
            values.put("indicate_phone_or_sim_contact", PhoneUtil.getSubscriptionIdForSlot(context, 0));
        }
        if (!huaweiMode) {
            values.put(indexKeyColumn, newId);
        }
        Uri newRawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(newRawContactUri);
        ContactTagHelper.insertRawContactData(context, rawContactId, number, tag);
    }

    /**
     * Same as insertRawContactWithId, except that the ADN id is stored in the "sourceid" column;
     * it is used when the ADN index column is "srecid".
     */
    private void insertRawContactWithSourceId(Context context, String tag, String number, String sourceId) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        values.put(RawContacts.ACCOUNT_TYPE, accountType);
        if (indicatePhoneOrSim) {
            values.put("indicate_phone_or_sim_contact", PhoneUtil.getSubscriptionIdForSlot(context, 0));
        }
        values.put("sourceid", sourceId);
        Uri newRawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(newRawContactUri);
        ContactTagHelper.insertRawContactData(context, rawContactId, number, tag);
    }

    /** Listens to the call state of the single SIM; its listener keeps the last caller and slot. */
    public static void registerDefaultListener(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.listen(new PhoneCallStateListener(context, 0), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Loads once per process: after a failed load that set status, calls keep returning null; only
     * failures that leave status UNCKECKED are retried.
     */
    public static final SimContactManager getInstance(Context context) {
        if (instance == null && status == SimStatus.UNCKECKED) {
            instance = loadInstance(context);
        }
        return instance;
    }

    public int deleteContact(Context context, String tag, String number) {
        // Deletes the ADN entry matching tag and number and returns the helper's result.
        return ContactTagHelper.deleteTag(context, ADN_URI, tag, number);
    }

    /**
     * 华为模式下按帐号名返回1或-1，否则返回SIM索引列的值
     */
    public int getSimIndex(Cursor cursor) {
        // The cursor must contain the columns from getColumnNames: account_name in huaweiMode,
        // otherwise indexKeyColumn.
        if (huaweiMode) {
            String accountName = cursor.getString(cursor.getColumnIndex("account_name"));
            return this.accountName.equals(accountName) ? 1 : -1;
        }
        return cursor.getInt(cursor.getColumnIndex(indexKeyColumn));
    }

    public Uri insertContact(Context context, String tag, String number, String accountName, String accountType) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("number", number);
        // Providers indexed by "srecid" receive an empty srecid value in the insert.
        if ("srecid".equals(indexValue)) {
            values.put("srecid", "");
        }
        Uri insertResult = context.getContentResolver().insert(ADN_URI, values);
        // A failed ADN insert creates no raw contact.
        if (insertResult == null) {
            return null;
        }
        if ("srecid".equals(indexValue)) {
            String insertId = null;
            try {
                String insertIdTemp = insertResult.toString();
                // Takes the id from a fixed character offset up to the last '/' of the result URI;
                // any failure is logged and returns null after the ADN entry was already written.
                insertId = insertIdTemp.substring(18, insertIdTemp.lastIndexOf("/"));
            } catch (Exception e) {
                DeviceUtil.log("Util_", "impossible with insertResult :" + insertResult);
                return null;
            }
            insertRawContactWithSourceId(context, tag, number, insertId);
        } else {
            long newId;
            try {
                // Reads the last path segment as a long; a URI without a numeric id returns null
                // and no raw contact is created.
                newId = ContentUris.parseId(insertResult);
            } catch (Exception e) {
                return null;
            }
            insertRawContactWithId(context, tag, number, newId);
        }
        return insertResult;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * The provider finds the entry by the old tag and number and applies newTag and newNumber;
     * both numbers pass through SimContactManager2.normalizePhoneNumber, and the result is the
     * provider's updated-row count.
     */
    public int updateContact(Context context, String oldTag, String oldNumber, String newTag, String newNumber) {
        ContentValues cv = new ContentValues();
        cv.put("tag", oldTag);
        oldNumber = SimContactManager2.normalizePhoneNumber(oldNumber);
        cv.put("number", oldNumber);
        cv.put("newTag", newTag);
        newNumber = SimContactManager2.normalizePhoneNumber(newNumber);
        cv.put("newNumber", newNumber);
        if ("srecid".equals(indexValue)) {
            cv.put("srecid", "");
        }
        return context.getContentResolver().update(ADN_URI, cv, null, null);
    }

}
