package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.provider.Telephony.Sms.Intents;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.SmsMessage;
import android.telephony.SmsMessage.MessageClass;
import android.text.TextUtils;

import com.elvator.common.DeviceUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 短信接收器，由系统自动创建.
 * 
 */
@SuppressLint("NewApi")
public class SMSBroadcaseReceiver extends BroadcastReceiver {

  // Columns read when looking for a message to replace.
  private static final String[] SMS_ORIGINATING_ADDRESS_PROJECTION = new String[] { Sms._ID,
      TextBasedSmsColumns.ADDRESS, TextBasedSmsColumns.PROTOCOL, };

  /**
   * Different devices use different extra names for the SIM slot. The first key present wins.
   */
  private static final String[] SLOT_INDEX_KEYS = { "android.telephony.extra.SLOT_INDEX", "slot_id" };

  /**
   * Subscription extras are looked up the same way, and the first key found is used.
   */
  private static final String[] SUBSCRIPTION_INDEX_KEYS = { "android.telephony.extra.SUBSCRIPTION_INDEX",
      "subscription_id", "subscription" };

  private ContentValues buildValues(SmsMessage message) {
    ContentValues values = new ContentValues();

    values.put(TextBasedSmsColumns.ADDRESS, message.getDisplayOriginatingAddress());
    
    // Months are zero-based, so this is 18 September 2011. If the device clock is earlier than
    // that, the clock is taken as unset and the message's own timestamp is stored instead.
    GregorianCalendar startcal = new GregorianCalendar(2011, 8, 18);

    Calendar calendar = new GregorianCalendar();
    long time = System.currentTimeMillis();
    calendar.setTimeInMillis(time);
    
    values.put(TextBasedSmsColumns.DATE,
        calendar.before(startcal) ? message.getTimestampMillis() : time);
    // DATE_SENT always holds the service-center timestamp, whatever DATE holds.
    values.put(TextBasedSmsColumns.DATE_SENT, Long.valueOf(message.getTimestampMillis()));

    values.put(TextBasedSmsColumns.PROTOCOL, message.getProtocolIdentifier());
    // New messages are stored as unread and unseen.
    values.put(TextBasedSmsColumns.READ, 0);
    values.put(TextBasedSmsColumns.SEEN, 0);
    
    if (message.getPseudoSubject().length() > 0)
      values.put(TextBasedSmsColumns.SUBJECT, message.getPseudoSubject());
    
    values.put(TextBasedSmsColumns.REPLY_PATH_PRESENT, message.isReplyPathPresent() ? 1 : 0);
    values.put(TextBasedSmsColumns.SERVICE_CENTER, message.getServiceCenterAddress());
    return values;
  }

  /**
   * Handles replace-type messages. An inbox row with the same address and protocol id is
   * overwritten. If there is none, the message is inserted.
   */
  private Uri updateOrInsert(Context context, SmsMessage[] messages, int error, int slotId, int sub) {
    SmsMessage sms = messages[0];
    ContentValues values = buildValues(sms);
    values.put(Inbox.ERROR_CODE, error);
    int pduCount = messages.length;

    if (pduCount == 1) {
      // There is only one part, so grab the body directly.
      values.put(Inbox.BODY, convertFormFeeds(sms.getDisplayMessageBody()));
    } else {
      // Build up the body from the parts.
      StringBuilder body = new StringBuilder();
      // Parts are joined in array order. Null part bodies are skipped.
      for (int i = 0; i < pduCount; i++) {
        sms = messages[i];
        if (sms.getDisplayMessageBody() != null) {
          body.append(sms.getDisplayMessageBody());
        }
      }
      values.put(Inbox.BODY, convertFormFeeds(body.toString()));
    }

    // Look for an existing message that this one should replace.
    ContentResolver resolver = context.getContentResolver();
    // After the loop, sms is the last part, so address and protocol are read from it.
    String originatingAddress = sms.getOriginatingAddress();
    int protocolIdentifier = sms.getProtocolIdentifier();
    String selection = Sms.ADDRESS + " = ? AND " + Sms.PROTOCOL + " = ?";
    String[] selectionArgs = new String[] { originatingAddress, Integer.toString(protocolIdentifier) };

    Cursor cursor = resolver.query(Inbox.CONTENT_URI, SMS_ORIGINATING_ADDRESS_PROJECTION, selection, selectionArgs,
                                   null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // Message was found, update it.
          long messageId = cursor.getLong(0);
          Uri messageUri = ContentUris.withAppendedId(Sms.CONTENT_URI, messageId);
          resolver.update(messageUri, values, null, null);
          return messageUri;
        }
      } finally {
        // The cursor is closed even on the early return after an update.
        cursor.close();
      }
    }
    return insertMessage(context, messages, error, slotId, sub);
  }

  /**
   * Store a received SMS into the SMS Inbox provider, or update it if it is
   * already present.
   * 
   * @param context
   *          the context to use
   * @param messages
   *          the SMS messages received
   * @param error
   *          the error code for the received SMS
   * @return the URI for the new or updated message
   */
  private Uri storeMessage(Context context, SmsMessage[] messages, int error, String format, int slotId, int sub) {
    // If this is a class0 message, do not store it.
    SmsMessage sms = messages[0];
    // Class 0 (flash) messages are never stored, so no notification service is started for them.
    if (sms.getMessageClass() == MessageClass.CLASS_0) {
      return null;
    }
    // If this message is already in the database, we should replace it.
    if (sms.isReplace()) {
      return updateOrInsert(context, messages, error, slotId, sub);
    }
    return insertMessage(context, messages, error, slotId, sub);
  }

  /**
   * Replace form feed characters in the message body with newlines.
   * 
   * @param body
   *          the SMS message body text
   * @return the converted body, or an empty string if the body is null
   */
  public static String convertFormFeeds(String body) {
    if (body == null) {
      return "";
    }
    return body.replace('\f', '\n');
  }

  /**
   * Process a received SMS intent.
   * 
   * @param context
   *          the context to use
   * @param intent
   *          the intent containing the SMS
   */
  private void handleSmsIntent(Context context, Intent intent, int error) {
    SmsMessage[] messages = Intents.getMessagesFromIntent(intent);
    // -1 means the slot or subscription is unknown.
    int slotId = -1;
    for (String key : SLOT_INDEX_KEYS) {
      if (intent.hasExtra(key)) {
        slotId = intent.getIntExtra(key, -1);
        break;
      }
    }

    int sub = -1;
    for (String key : SUBSCRIPTION_INDEX_KEYS) {
      if (intent.hasExtra(key)) {
        sub = intent.getIntExtra(key, -1);
        break;
      }
    }
    String format = intent.getStringExtra("format");
    Uri uri = storeMessage(context, messages, error, format, slotId, sub);
    // The service is started only when a row was stored. It receives the row URI as a string under
    // command 1024.
    if (uri != null) {
      Intent intent2 = new Intent(context, PhoneCallService.class);
      intent2.putExtra("Command", 1024);
      intent2.putExtra("messageUri", uri.toString());
      context.startService(intent2);
    }
  }

  private Uri insertMessage(Context context, SmsMessage[] messages, int error, int slotId, int sub) {
    SmsMessage sms = messages[0];

    // Store the message in the content provider.
    ContentValues values = buildValues(sms);

    values.put(Inbox.ERROR_CODE, error);
    int pduCount = messages.length;

    if (pduCount == 1) {
      // There is only one part, so grab the body directly.
      values.put(Inbox.BODY, convertFormFeeds(sms.getDisplayMessageBody()));
    } else {
      // Build up the body from the parts.
      StringBuilder body = new StringBuilder();
      for (int i = 0; i < pduCount; i++) {
        sms = messages[i];
        if (sms.getDisplayMessageBody() != null) {
          body.append(sms.getDisplayMessageBody());
        }
      }

      values.put(Inbox.BODY, convertFormFeeds(body.toString()));
    }

    MultipSimAdapter adapter = MultipSimAdapter.getInstance();
    // If the intent gave no subscription, it is asked for from the message.
    if (sub == -1)
      sub = adapter.getSubId(sms);
    String column = adapter.getSms_column_name();
    if (sub != -1 && !TextUtils.isEmpty(column)) {
      // On non-MTK devices the stored column holds a slot-style index. The intent's slot wins.
      // Otherwise the subscription id is mapped through the SIM ids, e.g. sub equal to getSimId1
      // becomes 1.
      if (!adapter.isMtkDevice()) {
        if (slotId != -1) {
          sub = slotId;
        } else {
          if (sub == adapter.getSimId0(context)) {
            slotId = 0;
          } else {
            slotId = sub;
          }
          if (slotId == adapter.getSimId1(context)) {
            sub = 1;
          } else {
            sub = slotId;
          }
        }
      }

      values.put(column, sub);
    }

    DeviceUtil.log("Util_", "-----------------subId:" + sub);
    
    String sender = sms.getDisplayOriginatingAddress();

    // Let's check if the sender is on the black list
    Uri insertedUri = null;
    ContentResolver cr = context.getContentResolver();
    // Messages from blocked senders go to the general sms table with type 6 and marked read, not
    // to the inbox.
    if (BlacklistManager.getInstance(context).isBlocked(sender, 1)) {
      values.put(TextBasedSmsColumns.ADDRESS, sender);
      values.put(TextBasedSmsColumns.TYPE, 6);
      values.put(TextBasedSmsColumns.READ, 1);
      insertedUri = cr.insert(Uri.parse("content://sms"), values);
    } else {
      insertedUri = cr.insert(Inbox.CONTENT_URI, values);
      // Some providers reject the vendor SIM column. In that case the insert is retried without it
      // so the message is still kept.
      if (insertedUri == null && !TextUtils.isEmpty(column)) {
        values.remove(column);
        insertedUri = cr.insert(Inbox.CONTENT_URI, values);
      }
    }

    return insertedUri;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    DeviceUtil.log("Util_", "-----------SMSBroadcaseReceiver onReceive--------------");
    String product = DeviceUtil.getBuildKey();
    // This one device model also needs the database observer service running.
    if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(product)) {
      Intent dbObserver = new Intent(context, SmsdbObserveService.class);
      context.startService(dbObserver);
    }
    // Any failure while storing is caught so the receiver never crashes.
    try {
      handleSmsIntent(context, intent, intent.getIntExtra("errorCode", 0));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
