/*
 * Callback item whose spoken text is the parent's text preceded by a fixed markup prefix.
 */
package com.elvator.support.ui;

public class PrefixedItem extends CallbackItem {

	public PrefixedItem(int ID, String itemName) {
		super(ID, itemName);
	}

	public PrefixedItem(int ID, String itemName, String subtitle) {
		super(ID, itemName, subtitle);
	}

	@Override
	protected String getSpeakString() {
		return "[n1][h1]" + super.getSpeakString();
	}

}
