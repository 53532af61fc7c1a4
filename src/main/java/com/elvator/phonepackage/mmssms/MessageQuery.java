package com.elvator.phonepackage.mmssms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.MMSSMSList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 读取会话中的信息记录。群发（会话有多个收件人）时每个收件人各有一条发出的短信，
 * 相邻的、内容相同的发出短信合成一条记录。
 */
public class MessageQuery {

    /** One list row: a message, or one bulk send with one copy per recipient. */
    public static class MessageRecord {
        /** _id of the row the list item loads: the message itself, or the newest copy of a bulk send. */
        public long threadId;
        /** Milliseconds. */
        public long date;
        public boolean isMms;
        public boolean bulk;
        /** Addresses of the copies (one for a plain message). */
        public final List<String> recipientNames = new ArrayList<>();
        /** _ids of the copies (the message's own id for a plain message). */
        public final List<Long> recipientIds = new ArrayList<>();
        String body;
        int type;
    }

    /** One failed copy of a message. */
    public static class MemberRecord {
        public long msgId;
        public long date;
        public String address;
    }

    /** Records of the thread, newest first; intercepted (type 6) messages are left out. */
    public static List<MessageRecord> loadRecords(Context context, long threadId) {
        boolean group = getThreadAddresses(context, threadId).size() > 1;
        List<MessageRecord> records = new ArrayList<>();
        String[] args = {String.valueOf(threadId)};
        Cursor c = context.getContentResolver().query(MMSSMSList.SMS_URI, new String[]{"_id", "address", "body", "date", "type"},
                "thread_id = ? AND type <> 6", args, "date DESC");
        if (c != null) {
            MessageRecord last = null;
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String address = c.getString(1);
                String body = c.getString(2);
                int type = c.getInt(4);
                // In a group thread the copies of one send lie next to each other in date order.
                if (group && last != null && type != 1 && last.type != 1 && TextUtils.equals(body, last.body)) {
                    last.bulk = true;
                    last.recipientIds.add(id);
                    last.recipientNames.add(address);
                    continue;
                }
                MessageRecord record = new MessageRecord();
                record.threadId = id;
                record.date = c.getLong(3);
                record.body = body;
                record.type = type;
                record.recipientIds.add(id);
                record.recipientNames.add(address);
                records.add(record);
                last = record;
            }
            c.close();
        }
        c = context.getContentResolver().query(MMSSMSList.MMS_URI, new String[]{"_id", "date", "msg_box"},
                "thread_id = ? AND msg_box <> 6", args, "date DESC");
        if (c != null) {
            while (c.moveToNext()) {
                MessageRecord record = new MessageRecord();
                record.threadId = c.getLong(0);
                // Mms dates are in seconds.
                record.date = c.getLong(1) * 1000;
                record.isMms = true;
                record.type = c.getInt(2);
                record.recipientIds.add(record.threadId);
                record.recipientNames.add(mmsAddress(context, record.threadId, record.type));
                records.add(record);
            }
            c.close();
        }
        Collections.sort(records, (o1, o2) -> Long.compare(o2.date, o1.date));
        return records;
    }

    /** The copies among recipientIds (or the message alone) whose sending failed. */
    public static List<MemberRecord> loadMembers(Context context, long msgId, List<Long> recipientIds, boolean isMms) {
        List<Long> ids = recipientIds == null || recipientIds.isEmpty() ? Collections.singletonList(msgId) : recipientIds;
        List<MemberRecord> members = new ArrayList<>();
        for (Long id : ids) {
            Cursor c = context.getContentResolver().query(isMms ? MMSSMSList.MMS_URI : MMSSMSList.SMS_URI,
                    isMms ? new String[]{"date", "msg_box"} : new String[]{"date", "type", "address"},
                    "_id = ?", new String[]{String.valueOf(id)}, null);
            if (c == null) {
                continue;
            }
            if (c.moveToFirst() && ResendSender.canResend(isMms, c.getInt(1))) {
                MemberRecord member = new MemberRecord();
                member.msgId = id;
                member.date = c.getLong(0);
                member.address = isMms ? mmsAddress(context, id, c.getInt(1)) : c.getString(2);
                members.add(member);
            }
            c.close();
        }
        return members;
    }

    /** The contact name of the address, or the address itself. */
    public static String displayName(Context context, String address) {
        String name = DeviceUtil.getContactName(context, address);
        return TextUtils.isEmpty(name) ? address : name;
    }

    public static String getDisplayNames(Context context, List<String> addresses) {
        List<String> names = new ArrayList<>();
        for (String address : addresses) {
            names.add(displayName(context, address));
        }
        return TextUtils.join(",", names);
    }

    /** The distinct addresses the thread's messages came from or went to. */
    public static List<String> getThreadAddresses(Context context, long threadId) {
        List<String> addresses = new ArrayList<>();
        String[] args = {String.valueOf(threadId)};
        Cursor c = context.getContentResolver().query(MMSSMSList.SMS_URI, new String[]{"address"}, "thread_id = ?", args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String address = c.getString(0);
                if (!TextUtils.isEmpty(address) && !addresses.contains(address)) {
                    addresses.add(address);
                }
            }
            c.close();
        }
        c = context.getContentResolver().query(MMSSMSList.MMS_URI, new String[]{"_id", "msg_box"}, "thread_id = ?", args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String address = mmsAddress(context, c.getLong(0), c.getInt(1));
                if (!TextUtils.isEmpty(address) && !addresses.contains(address)) {
                    addresses.add(address);
                }
            }
            c.close();
        }
        return addresses;
    }

    /** Resends every failed copy of a bulk message; true when at least one went out. */
    public static boolean resendBulk(Context context, long msgId, List<Long> recipientIds, boolean isMms) {
        return ResendSender.resendAll(context, msgId, isMms, 0, recipientIds) > 0;
    }

    /** The sender (type 137) of a received mms, else its first recipient (type 151). */
    static String mmsAddress(Context context, long msgId, int msgBox) {
        String address = null;
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + msgId + "/addr"),
                new String[]{"address"}, "type = ? AND address <> 'insert-address-token'",
                new String[]{msgBox == 1 ? "137" : "151"}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                address = c.getString(0);
            }
            c.close();
        }
        return address;
    }
}
