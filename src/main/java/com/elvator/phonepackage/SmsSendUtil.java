package com.elvator.phonepackage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.klinker.android.send_message.SmsManagerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 短信发送与计数的工具方法。
 */
public class SmsSendUtil {

	/** Broadcast of the radio's result for one message sent by SMSSender. */
	public static final String sentAction = "com.elvator.phonepackage.SMS_SENT";

	/** The compose screen while it is shown; it is told when sending is over. */
	private static SmsCompose composeView;
	/** The service sending now; each result makes it send to the next number. */
	private static SMSSender currentSender;
	/** Set when a message of the current run failed, until the compose screen is told. */
	private static boolean sendFailed;
	/** Ids of the inbox messages already seen. */
	private static final Set<Long> inboxKeys = new HashSet<Long>();

	/**
	 * Registered by SMSSender while it runs: moves the stored message to the sent (2) or failed
	 * (5) box, speaks a failure, then lets the service go on to the next number.
	 */
	public static final BroadcastReceiver sendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = getResultCode() == Activity.RESULT_OK;
			String messageUri = intent.getStringExtra("messageUri");
			if (messageUri != null) {
				ContentValues values = new ContentValues();
				values.put("type", success ? 2 : 5);
				context.getContentResolver().update(Uri.parse(messageUri), values, null, null);
			}
			if (!success) {
				sendFailed = true;
				SpeakManager.getInstance().queueSpeak(context.getString(R.string.send_failed));
			}
			if (currentSender != null) {
				currentSender.sendTask.run();
			}
		}
	};

	public static void setComposeView(SmsCompose view) {
		composeView = view;
	}

	/**
	 * Called when SMSSender has finished: after a failure the compose screen stays and offers to
	 * keep the text as a draft on back; otherwise its draft is deleted and it closes.
	 */
	public static void notifyComposeSent() {
		currentSender = null;
		if (composeView != null) {
			if (sendFailed) {
				composeView.clearSent();
			} else {
				composeView.discardDraft();
			}
		}
		sendFailed = false;
	}

	/**
	 * The subscription id of the SIM in the slot, or -1 when the slot holds no active SIM.
	 */
	public static int getSimSubscriptionId(Context context, int slot) {
		SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
		return info == null ? -1 : info.getSubscriptionId();
	}

	/**
	 * The subscription id of the slot from the telephony SIM table (API 21).
	 */
	public static int getSubIdForSlot(Context context, int slot) {
		return PhoneUtil.getSubscriptionIdForSlot(context, slot);
	}

	/**
	 * Stores the message in the outbox and sends it, in parts when it is long. sendType 0 uses the
	 * default SIM, 1 the SIM in slot 0 and 2 the SIM in slot 1. A text longer than one SMS is split
	 * into parts; the radio's result comes back to sendResultReceiver once, with the last part.
	 */
	public static void sendSms(SMSSender sender, String number, String content, int sendType) {
		currentSender = sender;
		int subId = sendType == 0 ? -1 : getSimSubscriptionId(sender, sendType - 1);
		SmsManager smsManager = SmsManagerFactory.getSmsManager(subId);

		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", content);
		values.put("date", System.currentTimeMillis());
		values.put("read", 1);
		values.put("seen", 1);
		values.put("type", 4);
		values.put("sub_id", subId);
		Uri messageUri = sender.getContentResolver().insert(Uri.parse("content://sms/outbox"), values);

		Intent intent = new Intent(sentAction);
		intent.setPackage(sender.getPackageName());
		if (messageUri != null) {
			intent.putExtra("messageUri", messageUri.toString());
		}
		PendingIntent sentIntent = PendingIntent.getBroadcast(sender, (int) System.nanoTime(), intent,
				PendingIntent.FLAG_IMMUTABLE);

		if (SmsMessage.calculateLength(content, false)[0] > 1) {
			ArrayList<String> parts = smsManager.divideMessage(content);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
			}
			smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
		} else {
			smsManager.sendTextMessage(number, null, content, sentIntent, null);
		}
	}

	/**
	 * True when the inbox holds a message not seen by the last call (or by refreshInboxKeys).
	 */
	public static boolean isNewInboxMessage(Context context) {
		Set<Long> keys = readInboxKeys(context);
		if (keys == null) {
			return false;
		}
		boolean found = !inboxKeys.containsAll(keys);
		inboxKeys.clear();
		inboxKeys.addAll(keys);
		return found;
	}

	/** Takes the inbox as it is now as already seen. */
	public static void refreshInboxKeys(Context context) {
		Set<Long> keys = readInboxKeys(context);
		if (keys != null) {
			inboxKeys.clear();
			inboxKeys.addAll(keys);
		}
	}

	private static Set<Long> readInboxKeys(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id"},
				null, null, null);
		if (cursor == null) {
			return null;
		}
		Set<Long> keys = new HashSet<Long>();
		while (cursor.moveToNext()) {
			keys.add(cursor.getLong(0));
		}
		cursor.close();
		return keys;
	}

	/** Unread sms and mms in the inboxes of the thread, counted through the application context. */
	public static int countUnreadForThread(long threadId) {
		return countRows(Uri.parse("content://sms/inbox"), threadId)
				+ countRows(Uri.parse("content://mms/inbox"), threadId);
	}

	private static int countRows(Uri uri, long threadId) {
		Cursor cursor = DeviceUtil.appContext.getContentResolver().query(uri, new String[]{"_id"},
				"thread_id = ? AND read = 0", new String[]{String.valueOf(threadId)}, null);
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
