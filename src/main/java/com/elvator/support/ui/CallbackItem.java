/*
 * List item that can carry a selection callback. When the callback is non-null,
 * ListPage.onItemClick calls it instead of the page's click handlers. Only the name-based
 * constructors set a callback, and they always use id 0.
 */
package com.elvator.support.ui;

import com.elvator.common.ActionListItem;

/**
 * 回调版本的ListItem
 */
public class CallbackItem extends ActionListItem {

	public interface ItemCallback {
		void onSelected(CallbackItem item);
	}
	
	private final ItemCallback callback;
	
	public CallbackItem() {
		callback = null;
	}

	public CallbackItem(int id, String itemName) {
		super(id, itemName, "");
		callback = null;
	}

	public CallbackItem(int id, String itemName, String subtitle) {
		super(id, itemName, subtitle);
		callback = null;
	}

	public CallbackItem(String itemName, ItemCallback callback) {
		this(itemName, "", callback);
	}

	public CallbackItem(String itemName, String subtitle, ItemCallback callback) {
		super(0, itemName, subtitle);
		this.callback = callback;
	}

	public ItemCallback getCallback() {
		return callback;
	}

	@Override
	protected String getSpeakString() {
		if (getDescription() != null) {
			return getItem() + "," + getDescription();
		} else {
			return getItem();
		}
	}

}
