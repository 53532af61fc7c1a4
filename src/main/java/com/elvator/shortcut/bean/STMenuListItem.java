/*
 * A menu row for one STFuntions entry, holding a sort priority, a show/hide flag and a status
 * object that is passed to the function when building its name. In setting mode (the default) it
 * reads as the name followed by a display or do-not-display label. With forSeting off it reads as
 * the name alone and has no description.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

import app.res.strings.StringIds;

public class STMenuListItem extends CommonListItem {

	public STMenuListItem() {
	}

	public STMenuListItem(STFuntions fun, int priority) {
		this.fun = fun;
		this.priority = priority;
	}
	
	/**
	 * Sorts ascending by priority against another STMenuListItem, so priority 2 comes before 5.
	 * Any other object falls back to the parent's ordering.
	 */
	@Override
	public int compareTo(Object another) {
		if (another !=null && another instanceof STMenuListItem) {
			return this.priority - ((STMenuListItem)another).priority;
		}
		return super.compareTo(another);
	}
	
	private Object status;
	
	private STFuntions fun;
	private int priority;
	private boolean enable = true;

	private boolean forSeting = true;
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setForSeting(boolean forSeting){
		this.forSeting = forSeting;
	}

	public void setFun(STFuntions fun) {
		this.fun = fun;
	}

	public STFuntions getFun() {
		return fun;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setStatus(Object status){
		this.status = status;
	}

	@Override
	protected String getSpeakString() {
		if(!forSeting){
			return fun.getName(DeviceUtil.context,status);
		}else
			return getItem() + "," + getDescription();
	}

	@Override
	protected String getItem() {
		return fun.getName(DeviceUtil.context,status);
	}

	@Override
	protected String getDescription() {
		// Returning null here keeps the display label out of non-setting rows.
		if(!forSeting)
			return null;

		return DeviceUtil.context.getString(enable?StringIds.display:StringIds.do_not_display);
	}
	
	/**
	 * JSON keeps only fun, priority and enable; status and forSeting are left out.
	 */
	public static PropertyFilter jsonFilter = new PropertyFilter(){
        @Override
        public boolean apply(Object arg0, String arg1, Object arg2) {
        	return "fun".equals(arg1) || "priority".equals(arg1) || "enable".equals(arg1);
        }
    };
}
