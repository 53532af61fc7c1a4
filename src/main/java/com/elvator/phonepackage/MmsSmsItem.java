package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.mmssms.MessageQuery;
import com.elvator.phonepackage.mmssms.ResendSender;
import com.elvator.support.ui.CommonListActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class MmsSmsItem extends CommonListItem implements Runnable {
	public long msgId;
	public long threadId;
	public long date;
	public long dateMillis;
	public boolean isMms;
	public String address;
	public String body;
	public String dateText;
	public String contactName;
	public int msgType;
	// 双卡的卡描述
	private String slotDesc;
	public boolean threadMode;

	public boolean dirty;
	
	private int unreadCount;
	public boolean read;

	private final CommonListActivity activity;
	private final boolean massSend;
	private boolean important;

	// 双卡转发|发送
	private final int simSlot;
	
	/**
	 * Scans every address row of MMS message msgId. A row whose value is all digits once '-' is
	 * removed always replaces addr; any other value is kept only if nothing was found yet. The
	 * scan stops at the first non-null row of the wanted type (151 when from is true, 137
	 * otherwise), so addr is the last acceptable value seen up to that row. Returns null when the
	 * cursor is null or empty.
	 */
	private String getAddress(int msgId, boolean from) {
		String selection = new String("msg_id=" + msgId);
		Uri uri = Uri.parse("content://mms/" + msgId + "/addr");
		Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
		String addr = null;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				// 如果地址是一串数字（电话号码）就直接使用，
				// 找不到号码就使用其它的地址。
				String a = cursor.getString(cursor.getColumnIndex("address"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (a != null) {
					try {
						Long.parseLong(a.replace("-", ""));
						addr = a;
					} catch (NumberFormatException nfe) {
						if (addr == null) {
							addr = a;
						}
					}
					if (from) {
						if (type == 151)
							break;
					} else {
						if (type == 137)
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

	/**
	 * Returns false only for an incoming MMS with no parts whose id is missing from idMap. When
	 * the id is mapped, msgId is replaced by the mapped value before the row is marked read, so
	 * the update targets the new id.
	 */
	public boolean remapAndMarkRead(Map<Long, Long> idMap) {
		// 彩信通知没有附件时，按映射表更新ID并标记为已读
		if (isMms && msgType == 1) {
			String selection = "mid=" + this.msgId;
			Cursor cursor = activity.getContentResolver().query(MmsPartUris.PART_URI, null, selection,
					null, null);
			// Throws if the query returns a null cursor.
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
			long oldId = msgId;
			if (idMap.containsKey(oldId)) {
				this.msgId = idMap.get(oldId);
				ContentValues values = new ContentValues();
				values.put(Mms.READ, 1);
				activity.getContentResolver().update(MMSSMSList.MMS_URI, values,
						Mms._ID + " = " + msgId, null);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}


	/**
	 * Any query error, including a null cursor, counts as zero unread.
	 */
	private int countUnreadMms() {
		try {
			Cursor cursor = activity.getContentResolver().query(Uri.parse("content://mms/inbox"),
					new String[]{BaseColumns._ID},
					"thread_id = ? AND read = 0",
					new String[]{String.valueOf(threadId)},
					null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	private int countUnreadSms() {
		try {
			Cursor cursor = activity.getContentResolver().query(Sms.Inbox.CONTENT_URI,
					new String[]{BaseColumns._ID},
					"thread_id = ? AND read = 0",
					new String[]{String.valueOf(threadId)},
					null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * For type 4 an MMS is reported as sending but an SMS as failed, matching the icon choice in
	 * getIconResourceId.
	 */
	private String getTypeLabel() {
		String str;
		if (msgType == 4) {
			if (isMms)
				str = activity.getString(R.string.sending);
			else
				str = activity.getString(R.string.send_failed);
		} else if (msgType == 5) {
			str = activity.getString(R.string.send_failed);
		} else if (msgType == 1) {
			str = activity.getString(R.string.receive);
		} else {
			str = activity.getString(R.string.send);
		}
		return str;
	}

	/**
	 * True only for an incoming MMS that has no parts yet. The row must be type 130 with a
	 * retrieve status of 0 or 192 to 255 (a null status counts as 0), or type 132. Returns false
	 * when the row is missing.
	 */
	public static boolean canDownload(Context context, long msgId, int msgType, boolean isMms) {
		if (isMms && msgType == 1) {
			Cursor cursor = null;
			try {
				String selection = "mid=" + msgId;
				cursor = context.getContentResolver().query(MmsPartUris.PART_URI, new String[]{"_id"}, selection, null, null);
				if(cursor != null) {
					if (cursor.getCount() > 0) {
						return false;
					}
				}

				if(cursor != null) {
					cursor.close();
				}

				cursor = context.getContentResolver().query(
						ContentUris.withAppendedId(Mms.CONTENT_URI, msgId),
						new String[]{Mms.MESSAGE_TYPE, Mms.RETRIEVE_STATUS}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int type = cursor.getInt(0);
					// A null status is read as 0, which is outside 192 to 255.
					int status = cursor.isNull(1) ? 0 : cursor.getInt(1);
					if (type == 130) {
						if (status == 255) {
							return true;
						} else {
							return status >= 192
									&& status <= 255;
						}
					} else {
						return type == 132;
					}
				} else {
					return false;
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		} else {
			return false;
		}
	}

	@Override
	protected String getItem() {
		if (!threadMode) {
			return body;
		}

		StringBuffer sb = new StringBuffer();
		{
			boolean addedTitle = false;
			if (multi && recipientNames != null && !recipientNames.isEmpty()) {
				String sendToName = MessageQuery.getDisplayNames(activity, recipientNames);
				sb.append(sendToName);
				addedTitle = true;
			}
			if (!addedTitle) {
				if (!TextUtils.isEmpty(contactName)) {
					sb.append(contactName);
				} else {
					sb.append(address);
				}
			}
		}
		sb.append("/");
		sb.append(getTypeLabel());
		sb.append(isMms ? activity.getString(R.string.mms) : activity.getString(R.string.sms));
		if(!TextUtils.isEmpty(slotDesc)){
			sb.append("/");
			sb.append(slotDesc);
		}
		return sb.toString();
	}

	@Override
	protected String getDescription() {
		if (threadMode) {
			return body;
		} else {
			StringBuffer sb = new StringBuffer();
			boolean addedTitle = false;

			if (multi && recipientNames != null && !recipientNames.isEmpty()) {
				sb.append(activity.getString(R.string.send_bulk_to, MessageQuery.getDisplayNames(activity,
						recipientNames)));
				addedTitle = true;
			}
			if (!addedTitle) {
				sb.append(!TextUtils.isEmpty(contactName) ? contactName : address);
			}
			sb.append("/");
			sb.append(dateText);
			sb.append("/");
			sb.append(getTypeLabel());
			sb.append(isMms ? activity.getString(R.string.mms) : activity.getString(R.string.sms));
			if(!TextUtils.isEmpty(slotDesc)){
				sb.append("/");
				sb.append(slotDesc);
			}
			return sb.toString();
		}
	}

	@Override
	protected int getIconResourceId() {
		if (msgType == 1)
			return R.drawable.ic_mms_receive;
		if (msgType == 2)
			return R.drawable.ic_mms_sent;
		if (msgType == 4)
			return !isMms ? R.drawable.ic_mms_send_failed : R.drawable.ic_mms_sent;
		if (msgType == 5)
			return R.drawable.ic_mms_send_failed;
		return R.drawable.ic_launcher_smsmms;
	}

	@Override
	protected String getSpeakString() {
		if(isDummy){
			run();
		}
		StringBuilder sb = new StringBuilder();
		if (threadMode) {
			String contact = !TextUtils.isEmpty(contactName) ? contactName : "[n1]" + address;
			if (multi && recipientNames != null && !recipientNames.isEmpty()) {
				contact = MessageQuery.getDisplayNames(activity, recipientNames);
			}
			String text = activity.getString(R.string.mmssms_thread_w, contact, getTypeLabel(),
					(isMms ? activity.getString(R.string.mms) : activity.getString(R.string.sms)),
					body, unreadCount);
			sb.append(text);
		} else {
			if (important) {
				sb.append(
						activity.getString(isMms ? R.string.important_mms
								: R.string.important_message)).append(",");
			} else if (isMms) {
				sb.append("(").append(activity.getString(R.string.mms)).append(")");
			}
			if (!read) {
				sb.append("(").append(activity.getString(R.string.unread)).append(")");
			}

			if (massSend) {
				String str = getTypeLabel();
				if (multi && recipientNames != null && !recipientNames.isEmpty()) {
					str = activity.getString(R.string.mass_send);
				}
				sb.append(str);
			} else {
				if (msgType == 1) {
					String contact = !TextUtils.isEmpty(contactName) ? contactName : "[n1]"
							+ address;
					sb.append(activity.getString(R.string.sms_from, contact));
				} else if (msgType == 2) {
					String str = null;
					if (multi && recipientNames != null && !recipientNames.isEmpty()) {
						str = activity.getString(R.string.send_bulk_to,
								MessageQuery.getDisplayNames(activity, recipientNames));
					} else {
						String name = DeviceUtil.getContactName(activity, address);
						str = activity.getString(R.string.send_sms_to,
								TextUtils.isEmpty(name) ? "[n1]" + address : name);
					}
					sb.append(str).append(":");
				}
			}
			sb.append(" ").append(body);
			sb.append(" ");
		}

		if(!TextUtils.isEmpty(slotDesc)){
			sb.append(",").append(slotDesc);
		}

		if (!threadMode) {
			sb.append(",[n2]").append(dateText);
		}
		return sb.toString();
	}

	@Override
	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	public Boolean isNew() {
		if (!threadMode) {
			return !read;
		}
		return super.isNew();
	}

	private boolean loadSmsInfo() {
		dateText = DeviceUtil.formatDate(activity, dateMillis, false);
		String selection;
		if (threadMode) {
			// In thread mode msgId holds the thread id and dateMillis picks the row; SMS dates are
			// compared in milliseconds.
			selection = android.provider.Telephony.TextBasedSmsColumns.THREAD_ID + " = " + msgId
					+ " and " + android.provider.Telephony.TextBasedSmsColumns.DATE + " = " + dateMillis
					+ " and " + android.provider.Telephony.TextBasedSmsColumns.TYPE + " <> 6";
		} else {
			selection = BaseColumns._ID + " = " + msgId;
		}
		Cursor c = activity.getContentResolver().query(MMSSMSList.SMS_URI, null, selection, null,
				android.provider.Telephony.TextBasedSmsColumns.DATE + " DESC");
		if (c != null && c.moveToFirst()) {
			long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
			long thread_id = c.getLong(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.THREAD_ID));
			String body = c.getString(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.BODY));
			int read = c.getInt(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.READ));
			int type = c.getInt(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.TYPE));
			String address = c.getString(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.ADDRESS));
			String contactName = DeviceUtil.getContactName(activity, address);
			String slotstrDesc = MultipSimAdapter.getInstance().getSlotDes(activity, c, true,simSlot);
			setMessage(thread_id, id, address, body, read > 0, contactName, type,slotstrDesc);
			c.close();
			return true;
		} else {
			if (c != null) {
				c.close();
			}
			return false;
		}
	}

	/**
	 * Fallback for thread mode that shows the newest SMS or MMS of thread msgId, skipping rows of
	 * type or box 6. When neither query returns a row, setMessage still runs with id 0, thread 0
	 * and a null address, so the name falls back to the unknown string.
	 */
	private void loadLatestMessage() {
		String selection = android.provider.Telephony.TextBasedSmsColumns.THREAD_ID + " = " + msgId;
		long dateMillis = 0;

		long id = 0, thread_id = 0;
		String body = null, address = null;
		int read = 0, type = 0;
		this.dateText = DeviceUtil.formatDate(activity, this.dateMillis, false);
		String slotName = null;
		Cursor c = activity.getContentResolver().query(
				MMSSMSList.SMS_URI,
				null,
				selection + " and " + android.provider.Telephony.TextBasedSmsColumns.TYPE + " <> 6", null,
				android.provider.Telephony.TextBasedSmsColumns.DATE + " DESC");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			id = c.getLong(c.getColumnIndex(BaseColumns._ID));
			dateMillis = c.getLong(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.DATE));
			thread_id = c.getLong(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.THREAD_ID));
			body = c.getString(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.BODY));
			read = c.getInt(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.READ));
			type = c.getInt(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.TYPE));
			address = c.getString(c.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.ADDRESS));

			slotName = MultipSimAdapter.getInstance().getSlotDes(activity, c, true,simSlot);

			isMms = false;
		}

		// MMS dates are stored in seconds and SMS dates in milliseconds, so the SMS time is
		// divided by 1000 before comparing; e.g. 1700000000123 ms becomes 1700000000. Only MMS
		// strictly newer than the newest SMS can replace it below. With no SMS found, dateMillis
		// stays 0 and every MMS in the thread qualifies.
		selection += " and " + Mms.DATE + " > " + dateMillis / 1000;
		Cursor c1 = activity.getContentResolver().query(MMSSMSList.MMS_URI, null,
				selection + " and " + Mms.MESSAGE_BOX + " <> 6", null,
				android.provider.Telephony.TextBasedSmsColumns.DATE + " DESC");
		if (c1 != null && c1.getCount() > 0) {
			c1.moveToFirst();

			id = c1.getLong(c1.getColumnIndex(BaseColumns._ID));
			dateMillis = c1.getLong(c1.getColumnIndex(Mms.DATE));
			thread_id = c1.getLong(c1.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.THREAD_ID));
			body = c1.getString(c1.getColumnIndex(Mms.SUBJECT));
			read = c1.getInt(c1.getColumnIndex(android.provider.Telephony.TextBasedSmsColumns.READ));
			type = c1.getInt(c1.getColumnIndex(Mms.MESSAGE_BOX));

			if (!TextUtils.isEmpty(body)) {
				try {
					// Re-reads the subject's ISO-8859-1 bytes as UTF-8; without this a UTF-8
					// subject that was decoded as Latin-1 would be shown as garbled text.
					body = new String(body.getBytes("iso-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				body = activity.getString(R.string.no_title);
			}

			address = getAddress((int) id, type != 1);

			slotName = MultipSimAdapter.getInstance().getSlotDes(activity, c1, true,simSlot);

			isMms = true;
		}

		String name = address != null ? DeviceUtil.getContactName(activity, address) : activity
				.getString(R.string.unknown);

		// Runs even when both queries were empty, which still clears isDummy and sets dirty so the
		// item is not loaded again.
		setMessage(thread_id, id, address, body, read > 0, name, type,slotName);
		if (c != null) {
			c.close();
		}
		if (c1 != null) {
			c1.close();
		}
	}

	private boolean loadMmsInfo() {
		dateText = DeviceUtil.formatDate(activity, dateMillis, false);
		String selection;
		if (threadMode) {
			// In thread mode msgId holds the thread id and the row is matched by its date, which
			// for MMS is in seconds, hence dateMillis / 1000.
			selection = Mms.THREAD_ID + " = " + msgId + " and " + Mms.DATE + " = "
					+ (dateMillis / 1000) + " and " + Mms.MESSAGE_BOX + " <> 6";
		} else {
			selection = Mms._ID + " = " + msgId;
		}
		Cursor c = activity.getContentResolver().query(MMSSMSList.MMS_URI, null, selection, null,
				Mms.DATE + " DESC");
		if (c != null && c.moveToFirst()) {

			long id = c.getLong((c.getColumnIndex(BaseColumns._ID)));
			long thread_id = c.getLong(c.getColumnIndex(Mms.THREAD_ID));
			String body = c.getString(c.getColumnIndex(Mms.SUBJECT));
			int read = c.getInt(c.getColumnIndex(Mms.READ));
			int type = c.getInt(c.getColumnIndex(Mms.MESSAGE_BOX));

			if (!TextUtils.isEmpty(body)) {
				try {
					// Same ISO-8859-1 to UTF-8 re-decode of the subject as in loadLatestMessage.
					body = new String(body.getBytes("iso-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				body = activity.getString(R.string.no_title);

				String mselection = new String("mid=" + id);
				Cursor cr1 = activity.getContentResolver().query(MmsPartUris.PART_URI, null, mselection,
						null, null);

				if (cr1 != null) {
					while (cr1.moveToNext()) {
						String text = cr1.getString(cr1.getColumnIndex("text"));
						String ct = cr1.getString(cr1.getColumnIndex("ct"));
						if (ct != null && ct.startsWith("text")) {
							body = text;
							break;
						}
					}
					cr1.close();
				}
			}

			String address = getAddress((int) id, type != 1);

			String name = address != null ? DeviceUtil.getContactName(activity, address) : activity
					.getString(R.string.unknown);

			String slotName = MultipSimAdapter.getInstance().getSlotDes(activity, c, true,simSlot);
			setMessage(thread_id, id, address, body, read > 0, name, type,slotName);
			c.close();
			return true;
		} else {
			if (c != null) {
				c.close();
			}
			return false;
		}
	}

	public MmsSmsItem(CommonListActivity activity, long id, long date, int simSlot) {
		this(activity, id, date, simSlot, false);
	}

	public MmsSmsItem(CommonListActivity activity, long id, long date, int simSlot, boolean massSend) {
		this.activity = activity;
		this.msgId = id;
		this.dateMillis = date;
		this.simSlot = simSlot;
		this.massSend = massSend;
		super.isDummy = true;
	}

	private boolean multi;
	private List<String> recipientNames;
	private List<Long> recipientIds;

	public void setMessage(long threadId, long messageId, String address, String body,
			boolean read, String contactName, int msgType,String slotName) {
		this.threadId = threadId;
		// The field named date receives the message id, not a time; dateMillis holds the time.
		this.date = messageId;
		this.address = address;
		this.body = body;
		this.contactName = contactName;
		this.msgType = msgType;
		this.slotDesc = slotName;
		this.read = read;
		this.isDummy = false;

		this.dirty = true;
	}

	public void setRecipients(List<String> names, List<Long> ids) {
		// Only more than one name counts as multi; a single name keeps the item a normal
		// one-to-one message.
		multi = names != null && names.size() > 1;
		this.recipientNames = names;
		this.recipientIds = ids;
	}

	public List<String> getRecipientNames() {
		return recipientNames;
	}

	public List<Long> getRecipientIds() {
		return recipientIds;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public int countUnread() {
		return countUnreadMms() + countUnreadSms();
	}

	/**
	 * Orders newest first by dateMillis. The difference is reduced to its sign, so only the
	 * subtraction itself can overflow.
	 */
	@Override
	public int compareTo(Object another) {
		MmsSmsItem i = (MmsSmsItem) another;
		long d = i.dateMillis - dateMillis;
		if (d > 0) {
			return 1;
		} else if (d == 0) {
			return 0;
		} else if (d < 0) {
			return -1;
		}
		return 0;
	}

	private void loadBulkRecipients(long threadId) {
		List<String> numbers = MessageQuery.getThreadAddresses(activity, threadId);
		// A thread with one address or none leaves multi and recipientNames unchanged.
		if (numbers.size() <= 1) {
			return;
		}
		multi = true;
		recipientNames = numbers;
		refreshRecipientNames();
	}

	/**
	 * Loads on a new thread that writes fields without any locking; dirty is set first.
	 */
	public void startLoading() {
		dirty = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Tries the current kind first. In thread mode a miss falls back to the other kind,
		// flipping isMms on success, and then to the newest message of the thread. Outside thread
		// mode a miss leaves the item a dummy, so getSpeakString will load it again.
		if (!(isMms ? loadMmsInfo() : loadSmsInfo())) {
			if (threadMode) {
				// 当前类型找不到时尝试另一种类型
				if (isMms ? loadSmsInfo() : loadMmsInfo()) {
					isMms = !isMms;
				} else {
					loadLatestMessage();
				}
			}
		}

		if (threadMode) {
			unreadCount = countUnreadMms() + countUnreadSms();

			// A thread id of 0 or less, e.g. when no row was found, falls back to msgId, which in
			// thread mode is the thread id.
			long threadId = this.threadId;
			if (threadId <= 0) {
				threadId = msgId;
			}
			loadBulkRecipients(threadId);
		} else if (multi && recipientNames != null && !recipientNames.isEmpty()) {
			refreshRecipientNames();
		}
	}

	public boolean isBulk(){
		return multi;
	}

	public boolean isDownloadable() {
		return canDownload(activity, msgId, msgType, isMms);
	}

	@Override
	public String toString(){
		return msgId + "," + threadId + "," + date + "," + address;
	}

	public boolean canRetry() {
		return ResendSender.canResend(isMms, msgType);
	}

	/**
	 * For a group, contactName becomes the display names and address the numbers joined by ';'.
	 */
	private void refreshRecipientNames() {
		if (recipientNames != null && !recipientNames.isEmpty()) {
			this.contactName = MessageQuery.getDisplayNames(activity, recipientNames);
			this.address = TextUtils.join(";", recipientNames);
		}
	}

	/**
	 * For a group, resends to every recipient id; otherwise it only reports whether a retry is
	 * allowed and sends nothing itself.
	 */
	public boolean resend() {
		if (multi) {
			return MessageQuery.resendBulk(activity, msgId, recipientIds, isMms);
		}
		return canRetry();
	}

}
