/*
 * Binds an in-call key to an in-call function as a list row. The key name is the item text, the
 * function name is the description, and the spoken text joins the two with a comma. The static
 * filter keeps only the key and function fields in JSON.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

public class InCallKeyListItem extends CommonListItem {
	public static PropertyFilter jsonFilter = (Object obj,String field,Object value) -> {
			boolean ret = "mKeys".equals(field) || "fun".equals(field);
			return ret;
	};

	private InCallKeys mKeys;
	private InCallSTFuntions fun;

	public InCallKeyListItem() {}

	public InCallKeyListItem(InCallKeys keys, InCallSTFuntions fun) {
		this.mKeys = keys;
		this.fun = fun;
	}

	public InCallKeys getmKeys() {
		return mKeys;
	}

	public void setmKeys(InCallKeys mKeys) {
		this.mKeys = mKeys;
	}

	public InCallSTFuntions getFun() {
		return fun;
	}

	public void setFun(InCallSTFuntions fun) {
		this.fun = fun;
	}

	@Override
	protected String getItem() {
		return mKeys.getName(DeviceUtil.context);
	}

	@Override
	protected String getDescription() {
		// Unlike the other list items, this has no null check on fun, so both mKeys and fun must
		// be set before the row is shown or spoken.
		return fun.getName(DeviceUtil.context);
	}

	@Override
	protected String getSpeakString() {
		return getItem()+","+getDescription();
	}
}
