/*
 * List item whose spoken text joins its name, an optional description and, in verbose mode,
 * extraInfo, with commas between them.
 */
package com.elvator.support.ui;

import app.common.AppHelper;
import app.common.DebugLog;

/**
 * 可以直接播报字符串的 CommonListItem
 */
public class SpeakableItem extends com.elvator.common.ActionListItem {

	/**
	 * 不定的附加播报信息
	 */
	public String extraInfo;
	
	public boolean isHighlighted() {
		return false;
	}

	public boolean handleClick(SpeakableItem item) {
		return false;
	}

	@Override
	protected String getSpeakString() {
		String itemName = getItem();
		StringBuilder builder = new StringBuilder();
		// Highlighted items get a fixed markup prefix; this base class never highlights.
		if (isHighlighted())
			builder.append("[n1][h1]");
		builder.append(itemName);
		if (getDescription() != null) {
			builder.append(",").append(getDescription());
		}
		// extraInfo is added only when verbose mode is on and the value is not empty.
		if (AppHelper.verbose && !AppHelper.isEmptyValue((Object) extraInfo)) {
			builder.append(",").append(extraInfo);
		}
		DebugLog.logDebug(builder.toString());
		return builder.toString();
	}

}
