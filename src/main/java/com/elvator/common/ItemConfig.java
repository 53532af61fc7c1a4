package com.elvator.common;

/**
 * Custom settings of a list item; its text, when set, is spoken instead of the item's own text.
 */
public class ItemConfig {

	private final String text;

	public ItemConfig(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
