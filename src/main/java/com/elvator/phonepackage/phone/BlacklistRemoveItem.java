/*
 * Menu action for removing the entry's number from the blacklist; its spoken text joins the remove
 * label, the current-selection label and the block label that CallLogMenu passes in as
 * selectedName.
 */
package com.elvator.phonepackage.phone;

import com.elvator.common.ActionListItem;
import com.elvator.phonepackage.kc.R;

class BlacklistRemoveItem extends ActionListItem {
	final CallLogMenu menu;
	final String selectedName; // 屏蔽来电记录名称

	BlacklistRemoveItem(CallLogMenu menu, int actionId, String action, String introduction, String selectedName) {
		super(actionId, action, introduction);
		this.menu = menu;
		this.selectedName = selectedName;
	}

	@Override
	protected String getSpeakString() {
		return menu.activity.getString(R.string.remove_to_blacklist) + menu.activity.getString(R.string.current_selection) + selectedName;
	}
}
