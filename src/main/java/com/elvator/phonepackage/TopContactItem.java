package com.elvator.phonepackage;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;

import java.util.Arrays;
import java.util.List;

/**
 * A pinned ("top") contact: its contact id, name and the number to dial. TopContactManager keeps
 * the list as JSON, written through PROPERTY_FILTER so only these fields are stored, and read back
 * through the no-argument constructor and setters.
 */
public class TopContactItem extends CommonListItem {

	/** Keeps only the stored fields when the list is written as JSON. */
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {
		private final List<String> names = Arrays.asList("contactId", "displayName", "number");

		@Override
		public boolean apply(Object object, String name, Object value) {
			return names.contains(name);
		}
	};

	private String contactId;
	private String displayName;
	private String number;
	private List<String> numbers;

	public TopContactItem() {
	}

	public TopContactItem(String contactId, String displayName, String number) {
		this.contactId = contactId;
		this.displayName = displayName;
		this.number = number;
	}

	public TopContactItem(TopContactItem item) {
		this(item.contactId, item.displayName, item.number);
		this.numbers = item.numbers;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** The numbers to choose from when dialing, or null when only getNumber() is dialed. */
	public List<String> getNumbers() {
		return numbers;
	}

	@Override
	protected String getItem() {
		return displayName;
	}

	@Override
	protected String getDescription() {
		return number;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + ",[n1]" + getDescription();
	}
}
