/*
 * Menu item whose spoken text puts the [n1] marker before the entry's number when that number is
 * all digits.
 */
package com.elvator.phonepackage.phone;

import android.text.TextUtils;

import com.elvator.common.ActionListItem;

class CallNumberItem extends ActionListItem {
	final CallLogMenu menu;
	CallNumberItem(CallLogMenu menu, int actionId, String action) {
		super(actionId, action);
		this.menu = menu;
	}

	@Override
	protected String getSpeakString() {
		String ret = super.getSpeakString();
		// Numbers with other characters keep the plain text.
		if(TextUtils.isDigitsOnly(menu.entry.number)) {
			ret = ret.replace(menu.entry.number, "[n1]" + menu.entry.number);
		}
		return ret;
	}
}
