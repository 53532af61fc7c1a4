package com.elvator.common;

/**
 * List item for a menu action: its itemId is what the click listener switches on (usually the
 * label's string resource id); the label is shown and spoken, and an optional value is shown as its
 * description.
 */
public class ActionListItem extends CommonListItem {

	/**
	 * Handler attached to the items of a level by ListTouchFormActivity.setItems.
	 */
	public interface ItemCallback {
	}

	public ItemCallback callback;

	public String label;
	public String value;

	public ActionListItem() {
	}

	public ActionListItem(int id, String label) {
		this.itemId = id;
		this.label = label;
	}

	public ActionListItem(int id, String label, String value) {
		this.itemId = id;
		this.label = label;
		this.value = value;
	}

	@Override
	protected String getItem() {
		return label;
	}

	@Override
	protected String getDescription() {
		return value;
	}

	/**
	 * The label, followed by a comma and the value when there is one.
	 */
	@Override
	protected String getSpeakString() {
		if (value == null || value.length() == 0) {
			return label;
		}
		return label + "," + value;
	}
}
