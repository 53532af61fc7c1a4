/*
 * Works with card contacts through per-subscription ADN URIs, formed from a prefix plus the slot's
 * subscription id. Each insert is recorded as a raw contact whose account fields depend on the
 * device build. The subscription ids for slots 0 and 1 are read once in the constructor for cursor
 * parsing, while every provider call fetches the id again through getAdnUri. insertContact writes
 * the card row first; createRawContact then builds the account values, inserts, optionally
 * corrects the account, and adds the name and number data. parseSlotFromCursor maps those account
 * fields back to a slot.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.kc.R;

import java.util.Locale;

/**
 * 
 * 通过 content://icc/adn/subId/ 按 subId 读写 sim 卡联系人，
 * 并在 RawContacts 中建立对应的 sim 账户联系人
 *
 */
public class SimAccountContactsOperator implements ContactsOperator {
    /**
     * Cached at construction; a value of -1 turns off the account-name match for that slot in
     * parseSlotFromCursor.
     */
    private final long subIdSlot0;
    private final long subIdSlot1;
    private String adnUriPrefix  = "content://icc/adn/subId/";

    public SimAccountContactsOperator(Context context) {
        subIdSlot0 = getSubId(context, 0);
        subIdSlot1 = getSubId(context, 1);
    }

    /**
     * API 22 and up and API 21 use different lookups; below 21 the result is -1, and the ADN URI
     * then ends in -1.
     */
    private long getSubId(Context context, int slot) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 22) {
            return SmsSendUtil.getSimSubscriptionId(context, slot);
        }
        if (sdkVersion == 21) {
            return SmsSendUtil.getSubIdForSlot(context, slot);
        }
        return -1;
    }

    @Override
    public int deleteContact(Context context, String name, String number, int slot, int cursorIndex) {
        // Only a slot in state 5 is touched; otherwise the method reports 0 rows.
        if (SimContactManager2.getSimState2(context, slot) == 5) {
            Uri adnUri = getAdnUri(context, slot);
            return ContactTagHelper.deleteTag(context, adnUri, name, number);
        }
        return 0;
    }

    @Override
    public int updateContact(Context context, String name, String number, String oldName, String oldNumber, int slot, int cursorIndex) {
        Uri adnUri = getAdnUri(context, slot);
        return ContactTagHelper.updateTagNumber(context, adnUri, name, number, oldName, oldNumber);
    }

    @Override
    public int getCursorSlot(Cursor cursor) {
        return -1;
    }
    
    protected Uri getAdnUri(Context context, int slot) {
        long subId = getSubId(context, slot);
        return Uri.parse(adnUriPrefix + subId);
    }

    @Override
    public Uri insertContact(Context context, String name, String number, String oldName, String oldNumber, int slot) {
        Uri adnUri = getAdnUri(context, slot);
        Uri insertTag = ContactTagHelper.insertTag(context, adnUri, name, number);
        if (insertTag == null) return null;
        long id;
        try {
            // When parseId throws, the text after the last slash is parsed instead; a non-numeric
            // tail still throws from Long.valueOf to the caller.
            id = ContentUris.parseId(insertTag);
        } catch (Exception e) {
            String uri = insertTag.toString();
            id = Long.valueOf(uri.substring(uri.lastIndexOf('/') + 1));
        }
        // The raw contact is created only after the card insert returned a URI, and it receives
        // the parsed card id.
        createRawContact(context, name, number, slot, id);
        return insertTag;
    }

    protected void createRawContact(Context context, String name, String number, int slot, long id) {
        ContentValues values = new ContentValues();
        // The build key is lowercased once with a fixed locale, so the prefix checks do not depend
        // on the user's locale.
        String lowerCaseName = DeviceUtil.getBuildKey().toLowerCase(Locale.ENGLISH);

        String accountName;

        // Two vendor prefixes get fixed per-slot account types; slot 0 means the first card and
        // any other value the second.
        if (lowerCaseName.startsWith("huawei")) {
            values.put(RawContacts.ACCOUNT_TYPE, (slot == 0) ? "com.android.huawei.sim" : "com.android.huawei.secondsim");
            accountName = context.getString(slot == 0 ? R.string.card_1 : R.string.card_2);
        } else if (lowerCaseName.startsWith("samsung")) {
            values.put(RawContacts.ACCOUNT_TYPE, (slot == 0) ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
            accountName = slot == 0 ? "primary.sim.account_name" : "primary.sim2.account_name";
        } else {
            // For the remaining builds, one fixed build key is checked first, then two platform
            // checks, then a generic USIM account; the first match wins.
            if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceUtil.getBuildKey())) {
                values.put(RawContacts.ACCOUNT_TYPE, "com.android.account.usim");
                long subId = getSubId(context, slot);
                // Account names embed the subscription id, for example id 2 gives SIM2, and
                // parseSlotFromCursor later matches that id as a suffix.
                accountName = "SIM" + subId;
            } else if (DeviceUtil.isCsimPlatform()) {
                long subId = getSubId(context, slot);
                values.put("indicate_phone_or_sim_contact", Long.valueOf(subId));
                values.put(RawContacts.ACCOUNT_TYPE, "CSIM Account");
                accountName = "CSIM" + subId;
            } else if (DeviceUtil.isSimAccountPlatform()) {
                values.put(RawContacts.ACCOUNT_TYPE, "com.android.sim");
                // Here the name uses the slot number plus one, so slot 0 gives SIM1, which matches
                // the SIM1/SIM2 rule in parseSlotFromCursor.
                accountName = "SIM" + (slot + 1);
            } else {
                int indicator = PhoneUtil.getSubscriptionIdForSlot(context, slot);
                // The indicator column is added only when a subscription id was found.
                if (indicator != -1) {
                    values.put("indicate_phone_or_sim_contact", Integer.valueOf(indicator));
                }
                values.put(RawContacts.ACCOUNT_TYPE, "USIM Account");
                long subId = getSubId(context, slot);
                accountName = "USIM" + subId;
            }
        }

        values.put(RawContacts.ACCOUNT_NAME, accountName);
        Uri rawUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // A failed insert stops here, so no data rows are written.
        if (rawUri == null) return;

        if (lowerCaseName.startsWith("huawei")) {
            // Under the first vendor prefix the new row is read back; if its account maps to no
            // slot, the account name is rewritten to sim1 or sim2.
            Cursor cursor = context.getContentResolver().query(rawUri, null, null, null, null);
            if (cursor.moveToNext() && parseSlotFromCursor(cursor) == -1) {
                values.put(RawContacts.ACCOUNT_NAME, slot == 0 ? "sim1" : "sim2");
                // values still holds the account type put earlier, so the update writes it again
                // along with the new name.
                context.getContentResolver().update(rawUri, values, null, null);
            }
            cursor.close();
        }

        long rawId;
        try {
            // Same fallback as in insertContact: the tail after the last slash is parsed when
            // parseId throws.
            rawId = ContentUris.parseId(rawUri);
        } catch (Exception e) {
            String uri = rawUri.toString();
            rawId = Long.valueOf(uri.substring(uri.lastIndexOf('/') + 1));
        }

        // For this one build, the card id and ADN URI are stored in sync1 and sync2, and the
        // account type is replaced after the insert.
        if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceUtil.getBuildKey())) {
            ContentValues updateValues = new ContentValues();

            updateValues.put("sync1", Long.valueOf(id));
            updateValues.put("sync2", getAdnUri(context, slot).toString());
            updateValues.put(RawContacts.ACCOUNT_TYPE, "sprd.com.android.account.usim");

            int updated = context.getContentResolver().update(rawUri, updateValues, null, null);
            DeviceUtil.log("Util_", "---------update ==:" + updated);
        }

        // Data rows are added last, after any account correction, keyed by the raw contact id.
        ContactTagHelper.insertRawContactData(context, rawId, number, name);
    }

    @Override
    public boolean hasSimContacts(Context context) {
        try {
            // Each slot in state 5 must answer an ADN query with a non-null cursor; a single null
            // cursor fails the whole check.
            int slot1State = SimContactManager2.getSimState2(context, 0);
            if (slot1State == 5) {
                Uri adnUri = getAdnUri(context, 0);
                Cursor cursor = context.getContentResolver().query(adnUri, null, null, null, null);
                if (cursor == null) return false;
                cursor.close();
            }

            int slot2State = SimContactManager2.getSimState2(context, 1);
            if (slot2State == 5) {
                Uri adnUri = getAdnUri(context, 1);
                Cursor cursor = context.getContentResolver().query(adnUri, null, null, null, null);
                if (cursor == null) return false;
                cursor.close();
            }

            // Example: slot 0 in state 5 with a cursor and slot 1 in any other state gives true.
            return slot1State == 5 || slot2State == 5;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String[] getProjection() {
        return CONTACT_COLUMNS;
    }
    //删除两张卡上全部的sim卡联系人，返回删除的条数
    public int deleteAllContacts(Context context) {
        Uri adnUri;
        int count = 0;
        // Slots not in state 5 are skipped and add nothing; the count sums the rows reported by
        // each provider delete.
        if (SimContactManager2.getSimState2(context, 0) == 5) {
            adnUri = getAdnUri(context, 0);
            count = 0 + context.getContentResolver().delete(adnUri, null, null);
        }
        if (SimContactManager2.getSimState2(context, 1) == 5) {
            adnUri = getAdnUri(context, 1);
            count += context.getContentResolver().delete(adnUri, null, null);
        }
        return count;
    }
    
    @Override
    public int parseSlotFromCursor(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, so the cursor needs account_type and
        // account_name, as getProjection provides.
        String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        String accountName = cursor.getString(cursor.getColumnIndex("account_name"));

        int slot = -1;

        // 基于账户类型判断卡槽，华为设备直接返回
        if (accountType != null) {
            // Types ending in sim2 or secondsim give 1, and a type ending in sim gives 0.
            if (accountType.endsWith("sim2") || accountType.endsWith("secondsim")) {
                slot = 1;
            } else if (accountType.endsWith("sim")) {
                slot = 0;
            }

            String manufacturer = DeviceUtil.getBuildKey().toLowerCase(Locale.ENGLISH);
            // The type-based slot is final only under this vendor prefix; elsewhere it stands
            // unless the name rules below override it.
            if (slot != -1 && manufacturer.startsWith("huawei")) {
                return slot;
            }
        }

        // 根据账户名匹配 subId 判断卡槽
        if (accountName != null) {
            // Slot 0's id is tested first as a suffix; for example, id 1 matches USIM1 or CSIM1.
            if (subIdSlot0 != -1 && accountName.endsWith(String.valueOf(subIdSlot0))) {
                slot = 0;

                // com.xiaomi 账户且账户名为较长数字时不视为sim卡联系人
                if (TextUtils.equals("com.xiaomi", accountType) && TextUtils.isDigitsOnly(accountName) && accountName.length() > 5) {
                    slot = -1;
                }
            } else if (subIdSlot1 != -1 && accountName.endsWith(String.valueOf(subIdSlot1))) {
                slot = 1;

                // com.xiaomi 账户且账户名为较长数字时不视为sim卡联系人
                if (TextUtils.equals("com.xiaomi", accountType) && TextUtils.isDigitsOnly(accountName) && accountName.length() > 5) {
                    slot = -1;
                }
            }
        }

        // 特殊平台适配
        if (DeviceUtil.isSimAccountPlatform()) {
            // On this platform an exact SIM1 or SIM2 name overrides every earlier result, provided
            // that slot's id was found.
            if (subIdSlot0 != -1 && "SIM1".equals(accountName)) {
                return 0;
            }
            if (subIdSlot1 != -1 && "SIM2".equals(accountName)) {
                return 1;
            }
        }

        return slot;
    }

    /**
     * Includes account_name, which parseSlotFromCursor here reads, in place of sourceid.
     */
    private static final String[] CONTACT_COLUMNS = {
        "_id",
        "contact_id",
        "display_name",
        "starred",
        "times_contacted",
        "contact_presence",
        "photo_id",
        "lookup",
        "data1",
        "account_type",
        "account_name"
    };
}
