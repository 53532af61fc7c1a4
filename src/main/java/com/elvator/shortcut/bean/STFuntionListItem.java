/*
 * A list row that wraps one STFuntions value and an optional data string. The row text and spoken
 * text both come from the function's name, and the detailed intro from its description, all read
 * through the shared DeviceUtil.context.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

public class STFuntionListItem extends CommonListItem {

	public STFuntionListItem() {
	}

	public STFuntionListItem(STFuntions fun) {
		this.setFun(fun);
	}

	private STFuntions fun;
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setFun(STFuntions fun) {
		this.fun = fun;
	}

	public STFuntions getFun() {
		return fun;
	}

	/**
	 * fun must be set before any text getter runs, since the no-argument constructor leaves it
	 * null.
	 */
	@Override
	public String getDetailedIntro() {
		return fun.getDesc(DeviceUtil.context);
	}

	@Override
	protected String getItem() {
		return fun.getName(DeviceUtil.context);
	}

	@Override
	protected String getSpeakString() {
		return fun.getName(DeviceUtil.context);
	}

	/**
	 * Keeps only fun and data when serialising, so derived text such as the detailed intro is not
	 * written.
	 */
	public static PropertyFilter jsonFilter = new PropertyFilter() {
		@Override
		public boolean apply(Object object, String name, Object value) {
			return "fun".equals(name) || "data".equals(name);
		}
	};

}
