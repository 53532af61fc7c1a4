/*
 * Action page for one message, offering delete, restore and clear-all, each behind a confirmation
 * dialog. Item ids are the string resource ids that onCommonItemClick switches on. mode decides
 * how a finished delete or restore leaves: 1 finishes the list activity, and any other value goes
 * back one page.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.TaskProgressDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

class ThreadMenu extends ListPage {
	final MMSSMSList.MessageItem item;
	final MMSSMSList list;
	final int mode;

	ThreadMenu(MMSSMSList list, CommonListActivity context, MMSSMSList.MessageItem item, int mode) {
		super(context);
		this.list = list;
		this.item = item;
		this.mode = mode;
	}

	@Override
	public void onCommonItemClick(ActionListItem clicked) {
		switch (clicked.itemId) {
			case R.string.clear: {
				// Clearing runs ClearAllTask in a progress dialog, and that task speaks and closes
				// the list itself.
				ConfirmDialog.show(activity, list.getString(R.string.prompt_clear_msg), (result) -> {
					if (result) {
						TaskProgressDialog.showTask(activity, null, list.getString(R.string.delete), new ClearAllTask(this));
					}
				});
			}
			break;
			case R.string.restore: {
				ConfirmDialog.show(activity, list.getString(R.string.prompt_restore_msg), (result) -> {
					if (result) {
						boolean isMms = item.isMms;
						ContentValues values = new ContentValues();
						// Restoring sets msg_box for MMS or type for SMS to 1 on this message's
						// _id, in the URI that list gives for that kind.
						values.put((isMms ? "msg_box" : "type"), Integer.valueOf(1));
						list.getContentResolver().update(list.getMessageUri(isMms), values, "_id = " + item.msgId,
								null);
						AppHelper.speak(list.getString(R.string.restoreok));
						if (mode == 1) {
							list.finish();
						} else {
							activity.goBack();
						}
					}
				});
			}
			break;
			case R.string.delete: {
				ConfirmDialog.show(activity, list.getString(R.string.prompt_delete_msg), (result) -> {
					if (result) {
						// Deletion is delegated to the list with the message id and its kind.
						list.deleteMessage(item.msgId, item.isMms);
						AppHelper.speak(list.getString(R.string.deleteok));
						if (mode == 1) {
							list.finish();
						} else {
							activity.goBack();
						}
					}
				});
			}
			break;
		}
	}

	@Override
	public void loadItems(List<CommonListItem> items) {
		items.add(new ActionListItem(R.string.delete, list.getString(R.string.delete)));
		items.add(new ActionListItem(R.string.restore, list.getString(R.string.restore)));
		items.add(new ActionListItem(R.string.clear, list.getString(R.string.clear)));
	}

	@Override
	public String getDefaultTitle() {
		return list.getString(R.string.smsthreadviewmenu_w);
	}
}
