/*
 * Page listing every call-log row for the number of the entry chosen in CallLogMenu, newest first,
 * and deleting single rows after confirmation. Its query cursor is stored in the owning
 * CallLogList's cursor field, after closing whatever that field held, and one placeholder
 * CallRecordItem is added per row. Deleting the last remaining row closes that cursor and leaves
 * the page.
 */
package com.elvator.phonepackage.phone;

import android.database.DatabaseUtils;
import android.provider.CallLog;

import app.dialog.ConfirmDialog;

import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.CallRecordItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

class CallGroupList extends ListPage {
	final CallLogMenu menu;
	CallGroupList(CallLogMenu menu, CommonListActivity activity) {
		super(activity);
		this.menu = menu;
	}

	@Override
	public void onItemClicked(CommonListItem item) {
		final CallRecordItem entry = (CallRecordItem)item;
		ConfirmDialog.showFromPanel(this, activity.getString(R.string.are_you_sure_you_wa_14), yes -> {
			if (yes)
			{
				// Deletes exactly one row, matched by the _ID held in the item's slot.
				int res = activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=" + entry.slot, null);
				SpeakManager.getInstance().queueSpeak(res >= 1 ? activity.getString(R.string.deleteok) : activity.getString(R.string.deletefailed));
				// With one item left before this delete, the group is now empty, so the page
				// closes instead of reloading an empty list.
				if(getItems().size() == 1) {
					menu.owner.cursor.close();
					activity.goBack();
				} else {
					reload();
				}
			}
		});
	}

	@Override
	public void loadItems(List<CommonListItem> libs) {
		String number = menu.entry.contactName;
		menu.owner.closeCursor();

		// Type 6 is CallLog.Calls.BLOCKED_TYPE, so blocked calls are left out; the number is
		// quoted by sqlEscapeString, and String.valueOf turns a null number into the text null.
		menu.owner.cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(number)) + " AND " + CallLog.Calls.TYPE + " <> " + 6, null, "date DESC");
		// Each item is a placeholder (second constructor argument true), one per cursor row, so
		// list position i lines up with cursor row i.
		for(int i = 0; i < menu.owner.cursor.getCount(); i++) {
			libs.add(new CallRecordItem(activity, true));
		}
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(R.string.calllogingroup_w);
	}
}
