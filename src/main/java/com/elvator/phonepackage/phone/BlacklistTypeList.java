/*
 * Page that lets the user pick which kind of blocking to apply to the entry chosen in CallLogMenu,
 * then adds it to the blacklist. The clicked item's id is passed straight to BlacklistManager as
 * the block type, and a successful add goes back to the menu.
 */
package com.elvator.phonepackage.phone;

import android.text.TextUtils;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.BlacklistManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

class BlacklistTypeList extends ListPage {
	final CallLogMenu menu;
	BlacklistTypeList(CallLogMenu menu, CommonListActivity activity) {
		super(activity);
		this.menu = menu;
	}

	@Override
	public void onCommonItemClick(ActionListItem item) {
		String name = menu.entry.contactName;
		// contactName is the value sent to the blacklist; when it is empty nothing is added and
		// the user only hears a notice.
		if (TextUtils.isEmpty(name)) {
			SpeakManager.getInstance().speak(activity.getString(R.string.the_number_is_empty));
			return;
		}

		int type = item.itemId;
		// A null result from addToBlacklist counts as failure, and the page stays open so another
		// type can be tried.
		if (BlacklistManager.getInstance(activity).addToBlacklist(name, menu.entry.number, type) != null) {
			SpeakManager.getInstance().speak(activity.getString(R.string.add_blacklist_succe));
			activity.goBack();
		} else {
			SpeakManager.getInstance().speak(activity.getString(R.string.add_failed));
		}
	}

	@Override
	public void loadItems(List<CommonListItem> libs) {
		// Ids 0, 1 and 2 are the block types handed to addToBlacklist, so their values must stay
		// in line with what BlacklistManager accepts.
		libs.add(new ActionListItem(0, activity.getString(R.string.blacklist_contacts_type_tele)));
		libs.add(new ActionListItem(1, activity.getString(R.string.blacklist_contacts_type_msg)));
		libs.add(new ActionListItem(2, activity.getString(R.string.blacklist_contacts_type_all)));
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(R.string.blacklist_contacts_type_tele);
	}
}
