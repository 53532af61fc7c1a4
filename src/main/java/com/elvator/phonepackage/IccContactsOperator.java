/*
 * Reads and writes card contacts through the icc and icc2 ADN providers and keeps a matching raw
 * contact for each inserted entry, with sourceid set to the card index taken from the insert URI.
 * Slot 1 selects icc2 and any other slot selects icc. The static helpers hold a shared switch.
 * isContactAddDisabled checks two build keys and a stored flag. showContactAddUnsupported speaks a
 * notice, stores that flag and clears the operator held by SimContactManager2, so after one failed
 * insert later availability checks return false.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvator.common.ConfigFile;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;

/** SIM 卡联系人增删改操作类 */
public class IccContactsOperator implements ContactsOperator {
    Uri slot1AdnUri = Uri.parse("content://icc/adn");      // 卡槽1访问路径
    Uri slot2AdnUri = Uri.parse("content://icc2/adn");     // 卡槽2访问路径

    /**
     * Only slot 1 selects the second provider; 0, -1 or any other value falls back to the first.
     */
    private Uri getAdnUriForSlot(int slot) {
        return (slot == 1) ? slot2AdnUri : slot1AdnUri;
    }

    /** 在 RawContacts 表中添加联系人记录 */
    public static void createSimContact(Context context, String name, String number, int slot, long tagIndex) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE,
                (slot == 0) ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
        // The account name repeats the account type string; slot 0 maps to the first card and
        // every other value to the second.
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME,
                (slot == 0) ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
        // sourceid carries the index parsed from the card insert URI, linking the raw contact to
        // the card row.
        values.put("sourceid", Long.valueOf(tagIndex));

        Uri insertedUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // parseId throws if the insert returned null or a URI without a numeric tail; nothing here
        // catches it, so the exception reaches insertContact's caller.
        long rawId = ContentUris.parseId(insertedUri);
        ContactTagHelper.insertRawContactData(context, rawId, number, name);
    }

    /** 判断是否禁止添加联系人到 SIM 卡 */
    public static boolean isContactAddDisabled() {
        // These two build keys count as disabled regardless of the stored flag.
        if ("samsung_SCH-I869_delos3gduosctc".equals(DeviceUtil.getBuildKey()) ||
            "samsung_SCH-I829_aruba3gduosctc".equals(DeviceUtil.getBuildKey())) {
            return true;
        }
        // The stored flag defaults to false and is set to true by showContactAddUnsupported.
        return ConfigFile.getInstance().getBoolean("simcontactoperate_unable", Boolean.valueOf(false));
    }

    /** 添加 SIM 联系人不支持时提示与标记 */
    public static void showContactAddUnsupported() {
        SpeakManager.getInstance().queueSpeak("很抱歉,您的手机不能添加联系人到sim卡");
        // Storing and committing the flag makes isContactAddDisabled return true from then on, so
        // hasSimContacts reports false on later checks as well.
        ConfigFile.getInstance().putBoolean("simcontactoperate_unable", Boolean.valueOf(true));
        ConfigFile.getInstance().commit();
        SimContactManager2.setSimOperator((ContactsOperator) null);  // 禁用联系人操作
    }

    @Override
    public int deleteContact(Context context, String name, String number, int slot, int type) {
        // Deletion runs only when the slot's state is 5; otherwise, or if deleteTag throws, the
        // method reports 0 rows.
        if (SimContactManager2.getSimState2(context, slot) == 5) {  // 检查 SIM 卡状态
            try {
                Uri adnUri = getAdnUriForSlot(slot);
                // The row is identified to deleteTag by name and number.
                return ContactTagHelper.deleteTag(context, adnUri, name, number);
            } catch (Exception e) {
                // 忽略异常
            }
        }
        return 0;
    }

    @Override
    public int updateContact(Context context, String name, String number, String oldName, String oldNumber, int slot, int type) {
        Uri adnUri = getAdnUriForSlot(slot);
        // The count from updateTagNumber is returned as is, and any exception from it reaches the
        // caller.
        return ContactTagHelper.updateTagNumber(context, adnUri, name, number, oldName, oldNumber);
    }

    @Override
    public int getCursorSlot(Cursor cursor) {
        // The slot is never read from a cursor here; parseSlotFromCursor derives it from
        // account_type instead.
        return -1;
    }

    @Override
    public Uri insertContact(Context context, String name, String number, String oldName, String oldNumber, int slot) {
        Uri insertedUri;
        long tagIndex;
        try {
            // 写入 SIM 卡 ADN 表
            Uri adnUri = getAdnUriForSlot(slot);
            insertedUri = ContactTagHelper.insertTag(context, adnUri, name, number);

            if (insertedUri == null) return null;

            // The card index is the numeric last segment of the insert URI; an unparsable URI is
            // handled like any other insert failure.
            tagIndex = ContentUris.parseId(insertedUri);
        } catch (Exception e) {
            // Any exception from the card write is treated as a device that cannot store card
            // contacts, so the feature is switched off before null is returned.
            showContactAddUnsupported();
            return null;
        }

        // 同步写入 RawContacts 表
        createSimContact(context, name, number, slot, tagIndex);
        return insertedUri;
    }

    @Override
    public boolean hasSimContacts(Context context) {
        try {
            // Returns false at once when the feature is switched off, before any provider is
            // probed.
            if (isContactAddDisabled()) return false;

            int simState1 = SimContactManager2.getSimState2(context, 0);
            if (simState1 == 5) {
                // A null projection requests all columns; only whether a cursor comes back
                // matters, and it is closed immediately.
                Cursor cursor1 = context.getContentResolver().query(slot1AdnUri, null, null, null, null);
                if (cursor1 == null) return false;
                cursor1.close();
            }

            Object phone2Service = context.getSystemService("phone2");
            // A missing phone2 service ends the check with false even if slot 0 was ready.
            if (phone2Service == null) return false;

            int simState2 = SimContactManager2.getSimState2(context, 1);
            if (simState2 == 5) {
                Cursor cursor2 = context.getContentResolver().query(slot2AdnUri, null, null, null, null);
                if (cursor2 == null) return false;
                cursor2.close();
            }

            // Example: slot 0 in state 5 with a cursor, phone2 present and slot 1 in any other
            // state gives true; neither slot in state 5 gives false.
            return simState1 == 5 || simState2 == 5;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String[] getProjection() {
        return CONTACT_COLUMNS;
    }

    @Override
    public int parseSlotFromCursor(Cursor cursor) {
        // The cursor must include account_type, as the columns from getProjection do, or
        // getColumnIndex gives -1.
        String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        if (accountType == null) return -1;

        // For example, vnd.sec.contact.sim2 gives 1, vnd.sec.contact.sim gives 0, and any other
        // type gives -1.
        if (accountType.endsWith("sim2")) {
            return 1;
        } else if (accountType.endsWith("sim")) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * account_type feeds parseSlotFromCursor; sourceid holds the card index written by
     * createSimContact.
     */
    private static final String[] CONTACT_COLUMNS = new String[]{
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
            "sourceid"
    };
}
