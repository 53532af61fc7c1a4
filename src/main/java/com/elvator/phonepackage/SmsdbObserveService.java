/*
 * Watches the SMS, MMS and call-log providers and the call state in the background. The SMS
 * observer reads the newest unread inbox message and, on one device build, removes a duplicate of
 * it. When SmsSendUtil reports a new message, it checks the blacklist, saves any verification code
 * and raises the new-SMS alert. The MMS observer moves a just-arrived MMS from a blocked number
 * out of the inbox. Both observers refresh activeSmsActivity when it is set; onCreate registers
 * everything and onDestroy unregisters the same objects.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.CommonService;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 *  监听短信数据库和通话记录数据库变化的service
 */

public class SmsdbObserveService extends CommonService {
    /**
     * Screen to refresh after each change; both observers call refreshList on it when it is not
     * null.
     */
    public static SmsActivity activeSmsActivity;
    /**
     * Bound to the looper of the thread that builds the service, so both observers run onChange on
     * that thread.
     */
    private final Handler handler = new Handler();
    private CallStateListener callStateListener;
    private final ContentObserver smsObserver = new ContentObserver(handler) {
        // True only when left is not null and both strings are equal.
        private boolean sameText(String left, String right) {
            return left != null && left.equals(right);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String address = null;
            String displayName = null;
            String body = null;
            // Only unread inbox rows, newest first, so the first row is the latest unread message.
            Cursor c = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "date", "body", "_id"}, "read=0", null, "date desc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                address = c.getString(0);
                displayName = DeviceUtil.getContactName(SmsdbObserveService.this, address);

                // Senders not found in the contacts are shown by their number.
                if (displayName == null || displayName.trim().length() == 0) {
                    displayName = address;
                }

                body = c.getString(2);
                final long messageId = c.getLong(3);
                // Applies only when the build key equals this exact string. If the two newest
                // unread messages share both sender and body, the newest is deleted from the
                // provider as a duplicate.
                if (c.getCount() >= 2
                    && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceUtil.getBuildKey())) {
                    c.moveToNext();
                    String addressNext = c.getString(0);
                    String bodyNext = c.getString(2);
                    if (sameText(addressNext, address) && sameText(body, bodyNext)) {
                        getContentResolver().delete(Uri.parse("content://sms"), "_id=" + messageId, null);
                    }
                }
                c.close();
                c = null;
            } else if (c != null) {
                c.close();
                c = null;
            }

            // This check comes after the duplicate removal but before any alert. Changes that
            // SmsSendUtil does not count as a new inbox message get no blacklist check and no
            // alert.
            if (!SmsSendUtil.isNewInboxMessage(SmsdbObserveService.this)) {
                return; // 不是新短信，不做处理
            }

            if (displayName != null && body != null) {
                // The +86 prefix is stripped before the blacklist lookup; 1 is the same type value
                // that the MMS check passes.
                String num = SMSReceiver.stripPrefix("+86", address);
                if (BlacklistManager.getInstance(SmsdbObserveService.this).isBlocked(num, 1)) {
                    return; // 被黑名单中的手机号发来的信息拦截
                }
                extractVerificationCode(SmsdbObserveService.this, body);
                SMSReceiver.alertNewSms(SmsdbObserveService.this, displayName, body);
            }

            // Runs on every change that reaches this point, not only for new messages.
            if (activeSmsActivity != null) {
                activeSmsActivity.refreshList();
            }
        }
    };
    // 彩信数据库监听：拦截黑名单号码发来的彩信
    private final ContentObserver mmsObserver = new ContentObserver(handler) {
        /**
         * 从MMS地址表获取彩信的号码
         */
        private String getAddressFromMms(long msgId) {
            // Returns the first non-null address in the addr rows, or null when there is none.
            String selection = new String("msg_id=" + msgId);
            Uri uri = Uri.parse("content://mms/" + msgId + "/addr");
            Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
            String addr = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    if (address != null) {
                        try {
                            Long.parseLong(address.replace("-", ""));
                            addr = address;
                            break;
                        } catch (NumberFormatException nfe) {
                            // 解析为数字出错时同样返回该地址
                            addr = address;
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return addr;
        }

        // Moves one MMS to the given box and marks it read through its own content URI.
        private void markMms(long msgId, int newBox) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Mms.MESSAGE_BOX, newBox);
            values.put(Telephony.Mms.READ, 1);
            Uri mmsUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            getContentResolver().update(mmsUri, values, null, null);
        }

        /**
         * 仅检查最近3秒内写入的收件箱MMS，避免处理历史记录
         */
        private void checkRecentMms() {
            Cursor cursor = null;
            try {
                // 仅查询3秒内写入的收件箱MMS记录
                long thresholdSeconds = (System.currentTimeMillis() - 3 * 1000L) / 1000;
                String selection = "msg_box = 1 AND date > ?";
                String[] selArgs = {String.valueOf(thresholdSeconds)};
                // LIMIT 1 rides on the sort order, so at most the newest matching row comes back.
                String sortOrder = "date DESC LIMIT 1";
                cursor = getContentResolver().query(Uri.parse("content://mms"),
                        new String[]{Telephony.Mms._ID}, selection, selArgs, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    long msgId = cursor.getLong(0);
                    String addr = getAddressFromMms(msgId);
                    if (BlacklistManager.getInstance(SmsdbObserveService.this).isBlocked(addr, 1)) {
                        // 黑名单号码发来的彩信移出收件箱并标为已读
                        markMms(msgId, 6);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs for any MMS change, including the update made by markMms. A moved message has
            // left box 1, so the query no longer matches it.
            checkRecentMms();

            if (activeSmsActivity != null) {
                activeSmsActivity.refreshList();
            }
        }
    };

    /**
     * Takes the first run of 4 to 6 digits. For example, "code 0421, valid 5 min" gives "0421",
     * and a run such as "12345678" gives its first six digits, "123456". A body without such a run
     * saves nothing.
     */
    private void extractVerificationCode(Context context, String body) {
        Matcher matcher = Pattern.compile("\\d{4,6}").matcher(body);
        String code = null;
        if (matcher.find()) {
            code = matcher.group();
        }
        if (code != null) {
            // 通话中收到验证码短信时交给通话服务处理
            if (CustomBroadcastReceiver.isInCall()) {
                PhoneCallService.setPendingNumber(code);
            }
            saveVerificationCode(context, code);
        }
    }

    /**
     * Stores the code and time both in SpeakManager memory and in system settings under the same
     * keys. A failed settings write is only logged, and the memory copy stays in place.
     */
    private void saveVerificationCode(Context context, String code) {
        SpeakManager.getInstance().putMemString("dm_verification_code", code);
        SpeakManager.getInstance().putMemString("dm_verification_time", String.valueOf(System.currentTimeMillis()));
        try {
            Settings.System.putString(context.getContentResolver(), "dm_verification_code", code);
            Settings.System.putLong(context.getContentResolver(), "dm_verification_time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Descendant notification is on, so changes to child URIs also trigger the observers.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        getContentResolver().registerContentObserver(Uri.parse("content://mms"), true, mmsObserver);
        // Refreshes the inbox state that isNewInboxMessage compares against.
        SmsSendUtil.refreshInboxKeys(this);
        // Records the last call date before the call-log observer is registered.
        CustomBroadcastReceiver.recordLastCallDate(this);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, CustomBroadcastReceiver.callLogObserver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same instances that onCreate registered, including the static call-log
        // observer, so none stays registered after the service ends.
        getContentResolver().unregisterContentObserver(smsObserver);
        getContentResolver().unregisterContentObserver(mmsObserver);
        getContentResolver().unregisterContentObserver(CustomBroadcastReceiver.callLogObserver);
        if (callStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops call-state callbacks for this listener.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        super.onDestroy();
    }

    class CallStateListener extends PhoneStateListener {
        /**
         * When the SIM phone type matches the type that DulSimDevicesProvider returns for 1, the
         * state is rebroadcast with the same extra keys as the system phone-state extras. An
         * unrecognised state leaves the state extra null.
         */
        public void onCallStateChangedExt(int callState, String incomingNumber, int simPhoneType) {
            int phoneType = 1;
            if (DulSimDevicesProvider.getHtcPhoneType(phoneType) == simPhoneType) {
                String state = null;
                switch (callState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        state = TelephonyManager.EXTRA_STATE_IDLE;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        state = TelephonyManager.EXTRA_STATE_OFFHOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        state = TelephonyManager.EXTRA_STATE_RINGING;
                        break;
                }
                Intent intent = new Intent("com.elvator.phonepackage.callstatechangeext");
                Bundle bundle = new Bundle();
                bundle.putString(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
                bundle.putString(TelephonyManager.EXTRA_STATE, state);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    }
}
