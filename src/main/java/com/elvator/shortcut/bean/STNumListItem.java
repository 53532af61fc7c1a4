/*
 * A list row that binds a number to an STFuntions entry and its data string. It shows the number
 * as the item and the function's name, built with data, as the description. Its spoken text is
 * both joined by a comma.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

public class STNumListItem extends CommonListItem {

	public STNumListItem() {
	}
	
	public STNumListItem(int num, STFuntions fun) {
		this.num = num;
		this.fun = fun;
	}
	
	private int num;
	/**
	 * Defaults to UNDEFINE so getDescription has a function to ask even when the no-argument
	 * constructor is used and setFun is never called.
	 */
	private STFuntions fun = STFuntions.UNDEFINE;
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
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + "," + getDescription();
	}

	@Override
	protected String getItem() {
		return String.valueOf(num);
	}

	@Override
	protected String getDescription() {
		return fun.getName(DeviceUtil.context, data);
	}
	
	/**
	 * Only num, fun and data are written to JSON.
	 */
	public static PropertyFilter jsonFilter = new PropertyFilter(){
        @Override
        public boolean apply(Object arg0, String arg1, Object arg2) {
        	return "num".equals(arg1) || "fun".equals(arg1) || "data".equals(arg1);
        }
    };
}
