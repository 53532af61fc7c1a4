package com.elvator.phonepackage.mmssms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.elvator.phonepackage.MMSSMSList;

import java.util.List;

/**
 * 重发发送失败的短信：按原号码、原内容、原卡再发一次，成功交给短信服务后把该条标为已发送。
 */
public class ResendSender {

    /** Sms rows of type 4 (outbox) and 5 (failed) can be sent again; mms are not resent here. */
    public static boolean canResend(boolean isMms, int msgType) {
        return !isMms && (msgType == 4 || msgType == 5);
    }

    /** Resends the failed copies among members (or the message alone); returns how many went out. */
    public static int resendAll(Context context, long msgId, boolean isMms, long threadId, List<Long> members) {
        int count = 0;
        for (MessageQuery.MemberRecord member : MessageQuery.loadMembers(context, msgId, members, isMms)) {
            if (resendMember(context, member.msgId, member.date, threadId)) {
                count++;
            }
        }
        return count;
    }

    /** Sends the sms row msgId (stored at date) again; false when the row is gone or sending throws. */
    public static boolean resendMember(Context context, long msgId, long date, long threadId) {
        String[] args = {String.valueOf(msgId), String.valueOf(date)};
        Cursor c = context.getContentResolver().query(MMSSMSList.SMS_URI, new String[]{"address", "body", "sub_id"},
                "_id = ? AND date = ?", args, null);
        if (c == null) {
            return false;
        }
        String address = null, body = null;
        int subId = -1;
        if (c.moveToFirst()) {
            address = c.getString(0);
            body = c.getString(1);
            subId = c.isNull(2) ? -1 : c.getInt(2);
        }
        c.close();
        if (address == null || body == null) {
            return false;
        }
        try {
            SmsManager manager = subId >= 0 ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
            manager.sendMultipartTextMessage(address, null, manager.divideMessage(body), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("date", System.currentTimeMillis());
        context.getContentResolver().update(MMSSMSList.SMS_URI, values, "_id = ?", new String[]{String.valueOf(msgId)});
        return true;
    }
}
