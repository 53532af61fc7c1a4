package com.elvator.phonepackage.mmssms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elvator.phonepackage.MMSSMSList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息到会话、类型和群发记录的缓存；删除或发送后清空。
 */
public class MessageDao {
    /** sms/mms id -> {thread id, type or msg_box}. */
    private static Map<Long, long[]> smsRows;
    private static Map<Long, long[]> mmsRows;
    /** Group thread id -> its records. */
    private static final Map<Long, List<MessageQuery.MessageRecord>> threadRecords = new HashMap<>();

    /** Reads the thread and type of every message afresh, before a run of loadRecord calls. */
    public static synchronized void prepare(Context context) {
        clearCache(context);
        load(context);
    }

    private static void load(Context context) {
        if (smsRows == null) {
            smsRows = loadRows(context, MMSSMSList.SMS_URI, "type");
        }
        if (mmsRows == null) {
            mmsRows = loadRows(context, MMSSMSList.MMS_URI, "msg_box");
        }
    }

    private static Map<Long, long[]> loadRows(Context context, Uri uri, String typeColumn) {
        Map<Long, long[]> rows = new HashMap<>();
        Cursor c = context.getContentResolver().query(uri, new String[]{"_id", "thread_id", typeColumn}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                rows.put(c.getLong(0), new long[]{c.getLong(1), c.getLong(2)});
            }
            c.close();
        }
        return rows;
    }

    /** The record the message belongs to: its bulk send in a group thread, or the message alone. */
    public static synchronized MessageQuery.MessageRecord loadRecord(Context context, long msgId, long date, boolean isMms) {
        load(context);
        long[] row = (isMms ? mmsRows : smsRows).get(msgId);
        if (row != null && !isMms) {
            MessageQuery.MessageRecord record = findRecord(context, row[0], msgId);
            if (record != null) {
                return record;
            }
        }
        MessageQuery.MessageRecord record = new MessageQuery.MessageRecord();
        record.threadId = msgId;
        record.date = date;
        record.isMms = isMms;
        record.recipientIds.add(msgId);
        return record;
    }

    private static MessageQuery.MessageRecord findRecord(Context context, long threadId, long msgId) {
        List<MessageQuery.MessageRecord> records = threadRecords.get(threadId);
        if (records == null) {
            records = MessageQuery.loadRecords(context, threadId);
            threadRecords.put(threadId, records);
        }
        for (MessageQuery.MessageRecord record : records) {
            if (!record.isMms && record.bulk && record.recipientIds.contains(msgId)) {
                return record;
            }
        }
        return null;
    }

    /** Messages of one thread and one table share a key. */
    public static synchronized String threadKey(long msgId, boolean isMms) {
        Map<Long, long[]> rows = isMms ? mmsRows : smsRows;
        long[] row = rows == null ? null : rows.get(msgId);
        return (isMms ? "mms:" : "sms:") + (row != null ? String.valueOf(row[0]) : "#" + msgId);
    }

    /**
     * Hidden from the lists: intercepted messages (type or box 6) and the copies of a bulk send other than
     * the one its row loads.
     */
    public static synchronized boolean isHidden(Context context, long msgId, boolean isMms) {
        load(context);
        long[] row = (isMms ? mmsRows : smsRows).get(msgId);
        if (row == null) {
            // A message newer than the cache: the cache is read again.
            prepare(context);
            row = (isMms ? mmsRows : smsRows).get(msgId);
        }
        if (row == null) {
            return false;
        }
        if (row[1] == 6) {
            return true;
        }
        if (!isMms) {
            MessageQuery.MessageRecord record = findRecord(context, row[0], msgId);
            return record != null && record.threadId != msgId;
        }
        return false;
    }

    public static synchronized void clearCache(Context context) {
        smsRows = null;
        mmsRows = null;
        threadRecords.clear();
    }

    /** After messages were deleted: the cache is dropped and observers of the conversations are told. */
    public static void notifyChanged(Context context) {
        clearCache(context);
        context.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }

    /** After a bulk send: its copies are grouped afresh on the next read. */
    public static void refreshThreads(Context context) {
        clearCache(context);
        context.getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
    }
}
