/*
 * Holds one contact for the spoken list, with a name and a duplicate-free list of phone numbers.
 * getItem speaks the name, falling back to the first number, and getDescription speaks all numbers
 * joined by commas.
 */
package com.elvator.phonepackage;

import android.text.TextUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

public class ContactItem extends CommonListItem {
	public String name;
	public String lookupUri;
	public String company = null;
	public String title = null;
	public String firstNumber;
	/**
	 * addNumber keeps this list free of duplicates; getNumbers joins it with commas, so "a" and
	 * "b" give "a,b", and an empty list gives null.
	 */
	public List<String> numbers;
	public String contactId;
	public int groupId;
	public int accountType;

	public ContactItem() {
		this.name = null;
		this.firstNumber = null;
		this.company = null;
		this.title = null;
		this.lookupUri = null;
		this.contactId = null;
		this.groupId = -1;
		this.accountType = -1;
		this.numbers = new ArrayList<String>();
	}
	
	public ContactItem(String contactId, String name, String lookupUri) {
		this.groupId = -1;
		this.accountType = -1;
		this.numbers = new ArrayList<String>();
		this.contactId = contactId;
		this.name = name;
		this.lookupUri = lookupUri;
	}

	private String getNumbers() {
		String numberList = null;
		for (String number : numbers) {
			if (numberList == null) {
				numberList = number;
			} else {
				numberList += "," + number;
			}
		}
		return numberList;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public void addNumber(String number) {
		// firstNumber keeps the first number ever added, which is also the first list entry, and
		// getName returns null while both it and name are empty.
		if (firstNumber == null)
			firstNumber = number;
		if (numbers.contains(number))
			return;
		numbers.add(number);
	}
	
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/* 播读第二行 */
	@Override
	protected String getDescription() {
		return getNumbers();
	}

	@Override
	protected int getIconResourceId() {
	    // The dark theme takes the light variant of the icon.
	    return (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DARK) ? 
	            R.drawable.ic_contacts_light : R.drawable.ic_contacts;
	}

	/* 播读第一行 */
	@Override
	protected String getItem() {
		return getName();
	}

	public String getName() {
	    return TextUtils.isEmpty(name) ? firstNumber : name;
	}
}
