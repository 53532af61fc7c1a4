package com.elvator.phonepackage.mmssms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.MMSSMSList;

/**
 * 会话或彩信的号码查找。
 */
public class ThreadAddressResolver {

    /**
     * The address of the thread's newest sms; a thread with attachments (or no sms) is resolved through the
     * address rows of its newest mms. Null when none is found.
     */
    public static String resolveAddress(Context context, long threadId, boolean hasAttachment) {
        String[] args = {String.valueOf(threadId)};
        String address = null;
        if (!hasAttachment) {
            Cursor c = context.getContentResolver().query(MMSSMSList.SMS_URI, new String[]{"address"},
                    "thread_id = ?", args, "date DESC");
            if (c != null) {
                if (c.moveToFirst()) {
                    address = c.getString(0);
                }
                c.close();
            }
        }
        if (address == null) {
            Cursor c = context.getContentResolver().query(MMSSMSList.MMS_URI, new String[]{"_id", "msg_box"},
                    "thread_id = ?", args, "date DESC");
            if (c != null) {
                if (c.moveToFirst()) {
                    address = MessageQuery.mmsAddress(context, c.getLong(0), c.getInt(1));
                }
                c.close();
            }
        }
        return address;
    }

    /** True when an address of the mms, or the contact name of one, contains the keyword. */
    public static boolean matchesKeyword(Context context, long mmsId, String keyword) {
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/addr"),
                new String[]{"address"}, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                String address = c.getString(0);
                if (TextUtils.isEmpty(address) || "insert-address-token".equals(address)) {
                    continue;
                }
                if (address.contains(keyword) || DeviceUtil.getContactName(context, address).contains(keyword)) {
                    return true;
                }
            }
        } finally {
            c.close();
        }
        return false;
    }
}
