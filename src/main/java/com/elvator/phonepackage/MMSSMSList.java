package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 短彩信列表：按 InvokeType 列出短信和彩信，新的在前。
 * 无 InvokeType 时列出全部（拦截的除外）；2 未读；INBOX_TYPE 收件箱；OUTBOX_TYPE 发件箱；
 * SEARCH_TYPE 列出 "thread_ids" 给出的会话；FORWARD_TYPE 列出被拦截的信息（type/msg_box 为 6），
 * 点击一条打开 ThreadMenu（删除、恢复、清空）。
 */
public class MMSSMSList extends CommonStartActivity {
	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static final Uri MMS_URI = Uri.parse("content://mms");

	public static final int INBOX_TYPE = 3;
	public static final int OUTBOX_TYPE = 4;
	public static final int SEARCH_TYPE = 5;
	public static final int FORWARD_TYPE = 6;

	private int invokeType;

	/** 列表中的一条短信或彩信。 */
	public static class MessageItem extends CommonListItem {
		public long msgId;
		public boolean isMms;
		String address;
		String name;
		String body;
		long date;
		String dateText;

		@Override
		protected String getItem() {
			return TextUtils.isEmpty(name) ? address : name;
		}

		@Override
		protected String getDescription() {
			return body + "/" + dateText;
		}

		@Override
		protected String getSpeakString() {
			return (TextUtils.isEmpty(name) ? "[n1]" + address : name) + "," + body + ",[n2]" + dateText;
		}

		@Override
		public int compareTo(Object another) {
			return Long.compare(((MessageItem) another).date, date);
		}
	}

	public Uri getMessageUri(boolean isMms) {
		return isMms ? MMS_URI : SMS_URI;
	}

	public void deleteMessage(long msgId, boolean isMms) {
		getContentResolver().delete(getMessageUri(isMms), "_id = ?", new String[]{String.valueOf(msgId)});
	}

	/** The sms and mms selections of the current InvokeType; null lists nothing. */
	private String[] selections() {
		switch (invokeType) {
			case 2:
				return new String[]{"read = 0 AND type <> 6", "read = 0 AND msg_box <> 6"};
			case INBOX_TYPE:
				return new String[]{"type = 1", "msg_box = 1"};
			case OUTBOX_TYPE:
				return new String[]{"type = 2", "msg_box = 2"};
			case FORWARD_TYPE:
				return new String[]{"type = 6", "msg_box = 6"};
			case SEARCH_TYPE: {
				// The search screen passes e.g. "thread_id in (3,7)", or "" when no thread matched.
				String threadIds = getIntent().getStringExtra("thread_ids");
				if (TextUtils.isEmpty(threadIds)) {
					return null;
				}
				return new String[]{threadIds + " AND type <> 6", threadIds + " AND msg_box <> 6"};
			}
			default:
				return new String[]{"type <> 6", "msg_box <> 6"};
		}
	}

	private void loadMessages(List<CommonListItem> items) {
		String[] selections = selections();
		if (selections == null) {
			return;
		}
		List<MessageItem> messages = new ArrayList<>();
		Cursor c = getContentResolver().query(SMS_URI, new String[]{"_id", "address", "body", "date"},
				selections[0], null, "date DESC");
		if (c != null) {
			while (c.moveToNext()) {
				MessageItem item = new MessageItem();
				item.msgId = c.getLong(0);
				item.address = c.getString(1);
				item.body = c.getString(2);
				item.date = c.getLong(3);
				messages.add(item);
			}
			c.close();
		}
		c = getContentResolver().query(MMS_URI, new String[]{"_id", "sub", "date"}, selections[1], null, "date DESC");
		if (c != null) {
			while (c.moveToNext()) {
				MessageItem item = new MessageItem();
				item.msgId = c.getLong(0);
				item.isMms = true;
				item.body = TextUtils.isEmpty(c.getString(1)) ? getString(R.string.no_title) : c.getString(1);
				// Mms dates are in seconds.
				item.date = c.getLong(2) * 1000;
				item.address = mmsAddress(this, item.msgId);
				messages.add(item);
			}
			c.close();
		}
		Collections.sort(messages);
		for (MessageItem item : messages) {
			item.name = DeviceUtil.getContactName(this, item.address);
			item.dateText = DeviceUtil.formatDate(this, item.date, false);
			items.add(item);
		}
	}

	/** The first address row of the mms (sender or recipient). */
	private static String mmsAddress(Context context, long msgId) {
		String address = null;
		Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + msgId + "/addr"),
				new String[]{"address"}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				address = c.getString(0);
			}
			c.close();
		}
		return address;
	}

	private final ListPage messageList = new ListPage(this) {
		@Override
		public void loadItems(List<CommonListItem> items) {
			loadMessages(items);
		}

		@Override
		public void onItemClicked(CommonListItem item) {
			if (invokeType == FORWARD_TYPE) {
				// Mode 1 closes the list after the action when this was its only message.
				pushPage(new ThreadMenu(MMSSMSList.this, MMSSMSList.this, (MessageItem) item, getItems().size() == 1 ? 1 : 0));
			}
		}

		@Override
		public String getDefaultTitle() {
			return getString(invokeType == FORWARD_TYPE ? R.string.sms_interception_records : R.string.smsthreadview_w);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invokeType = getIntent().getIntExtra("InvokeType", 0);
		pushPage(messageList);
	}
}
