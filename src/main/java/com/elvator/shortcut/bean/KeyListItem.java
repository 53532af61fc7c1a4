/*
 * Binds a key to a shortcut function and an optional data string as a list row. The key name is
 * the item text, the function name is the description, and both are comma-joined for speech. The
 * filter restricts JSON to mKeys, fun and data.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

public class KeyListItem extends CommonListItem {
	public static PropertyFilter jsonFilter = new PropertyFilter() {
		@Override
		public boolean apply(Object source, String name, Object value) {
			boolean ret = "mKeys".equals(name) || "fun".equals(name) || "data".equals(name);
			return ret;
		}
	};

	private Keys mKeys;
	private STFuntions fun;
	private String data;

	public KeyListItem() {}

	public KeyListItem(Keys keys, STFuntions fun) {
		// Leaves data null, and that null is later passed to STFuntions.getName when the
		// description is built.
		this(keys, fun, null);
	}

	public KeyListItem(Keys keys, STFuntions fun, String data) {
		this.mKeys = keys;
		this.fun = fun;
		this.data = data;
	}

	public Keys getmKeys() {
		return mKeys;
	}

	public void setmKeys(Keys mKeys) {
		this.mKeys = mKeys;
	}

	public STFuntions getFun() {
		return fun;
	}

	public void setFun(STFuntions fun) {
		this.fun = fun;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	protected String getItem() {
		return mKeys.getName(DeviceUtil.context);
	}

	@Override
	protected String getDescription() {
		// A missing function gives an empty description, so the spoken text ends in a trailing
		// comma, e.g. "Name,". Requires mKeys to be set for getItem.
		return fun == null ? "" : fun.getName(DeviceUtil.context, data);
	}

	@Override
	protected String getSpeakString() {
		return getItem()+","+getDescription();
	}
}
