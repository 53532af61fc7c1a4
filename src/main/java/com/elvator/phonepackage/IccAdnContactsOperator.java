/*
 * Stores contacts in a card's ADN table through the icc or icc2 provider and mirrors each insert
 * as a raw contact whose sourceid holds the card index. The slot picks the provider URI: 1 selects
 * icc2 and any other value selects icc. An insert writes the card entry through ContactTagHelper,
 * then looks up adn_index for that name and number, then creates the raw contact. Insert failures
 * and the availability check share the disable switch kept in IccContactsOperator.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class IccAdnContactsOperator implements ContactsOperator {
    Uri slot1AdnUri = Uri.parse("content://icc/adn");
    Uri slot2AdnUri = Uri.parse("content://icc2/adn");

    /**
     * Only slot 1 maps to the second provider; 0, -1 or any other value falls back to the first.
     */
    private Uri getAdnUriForSlot(int slot) {
        return slot == 1 ? this.slot2AdnUri : this.slot1AdnUri;
    }

    @Override
    public int deleteContact(Context context, String name, String number, int subId, int adnIndex) {
        // 不执行实际删除，直接返回 1
        return 1;
    }

    @Override
    public int updateContact(Context context, String name, String number, String oldName, String oldNumber, int slot, int adnIndex) {
        Uri uri = getAdnUriForSlot(slot);
        return ContactTagHelper.updateTagNumber(context, uri, name, number, oldName, oldNumber);
    }

    @Override
    public int getCursorSlot(Cursor cursor) {
        return -1; // 当前不支持从 cursor 提取卡槽信息
    }

    @Override
    public Uri insertContact(Context context, String name, String number, String oldName, String oldNumber, int slot) {
        Uri adnUri;
        Uri tagUri;
        long adnIndex;
        try {
            adnUri = getAdnUriForSlot(slot);
            tagUri = ContactTagHelper.insertTag(context, adnUri, name, number);
            if (tagUri == null) return null;

            // The numeric last segment of the returned URI is the fallback index if the adn_index
            // lookup below fails or finds no row.
            adnIndex = ContentUris.parseId(tagUri);
        } catch (Exception e) {
            // Any exception during the card write, including parseId on a URI without a numeric
            // tail, switches card contact writing off through the shared flag.
            IccContactsOperator.showContactAddUnsupported();
            return null;
        }

        try {
            // 优先使用 ADN 表中的 adn_index
            Cursor cursor = context.getContentResolver().query(adnUri, new String[]{"adn_index"}, "tag=? AND number=?", new String[]{name, number}, null);
            // When several entries share the same tag and number, the last row returned supplies
            // adn_index.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                adnIndex = cursor.getLong(cursor.getColumnIndex("adn_index"));
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            // 查询失败时沿用 parseId 的结果
        }

        // The raw contact is created only after the card write produced a URI, so a null result
        // never adds a raw contact.
        createSimContact(context, name, number, slot, adnIndex);
        return tagUri;
    }

    public static void createSimContact(Context context, String name, String number, int slot, long adnIndex) {
        ContentValues values = new ContentValues();
        // Slot 0 gets the first card's account type and name; every other slot value, including
        // -1, gets the second card's.
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, slot == 0 ? "vnd.sec.contact.sim" : "vnd.sec.contact.sim2");
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, slot == 0 ? "primary.sim.account_name" : "primary.sim2.account_name");
        // sourceid carries the ADN index, linking the raw contact to its card entry.
        values.put("sourceid", Long.valueOf(adnIndex));

        Uri rawUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // parseId requires the insert to return a URI ending in a numeric id; that row id is then
        // passed with the number and name to insertRawContactData.
        long rawId = ContentUris.parseId(rawUri);
        ContactTagHelper.insertRawContactData(context, rawId, number, name);
    }

    @Override
    public boolean hasSimContacts(Context context) {
        try {
            // A stored disable flag or one of the listed build keys returns false before any
            // provider is queried.
            if (IccContactsOperator.isContactAddDisabled()) return false;

            int state0 = SimContactManager2.getSimState2(context, 0);
            // Slot 0 is probed only when its state is 5; a null cursor from its ADN query fails
            // the whole check.
            if (state0 == 5) {
                Cursor cursor = context.getContentResolver().query(slot1AdnUri, new String[]{"adn_index"}, null, null, null);
                if (cursor == null) return false;
                cursor.close();
            }

            // Without the phone2 system service the result is false even when slot 0 passed its
            // probe.
            if (context.getSystemService("phone2") == null) return false;

            int state1 = SimContactManager2.getSimState2(context, 1);
            if (state1 == 5) {
                Cursor cursor = context.getContentResolver().query(slot2AdnUri, new String[]{"adn_index"}, null, null, null);
                if (cursor == null) return false;
                cursor.close();
            }

            // True when at least one slot is in state 5 and every probed slot returned a cursor;
            // any exception yields false.
            return (state0 == 5 || state1 == 5);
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
        // getColumnIndex returns -1 when account_type is absent, so the cursor needs the columns
        // from getProjection.
        String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        if (accountType == null) return -1;
        // For example, vnd.sec.contact.sim2 gives 1, vnd.sec.contact.sim gives 0, and any other
        // type gives -1.
        if (accountType.endsWith("sim2")) return 1;
        else if (accountType.endsWith("sim")) return 0;
        else return -1;
    }

    /**
     * The last column is sourceid, which holds the card index that createSimContact writes.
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
            "sourceid"
    };
}
