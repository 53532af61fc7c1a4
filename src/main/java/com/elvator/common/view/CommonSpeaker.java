/*
 * Base for items that can be spoken: getCommonSpeakString returns the text of an attached
 * ItemConfig when there is one, and otherwise the subclass's default text. Each instance also
 * carries a flag for not reporting its serial number.
 */
package com.elvator.common.view;

import android.content.Context;

import com.elvator.common.ItemConfig;

public abstract class CommonSpeaker {

	private ItemConfig custSpeaker = null;
	
	private boolean notToReportSerialNum = false;
	
	public CommonSpeaker() {
		this(null);
	}
	
	public CommonSpeaker(ItemConfig custSpeaker) 
	{
		setCustSpeaker(custSpeaker);
	}
	
	/*
	 * 默认情况下，ItemConfig的text属性优先于默认的播报内容
	 */
	public final String getCommonSpeakString(Context context) {
		// Any attached ItemConfig wins, even if its text is null or empty.
		if(custSpeaker != null) return custSpeaker.getText();
		return getDfCommonSpeakString(context);
	}
	
	protected abstract String getDfCommonSpeakString(Context context);
	
	public ItemConfig getCustSpeaker() {
		return custSpeaker;
	}

	public boolean notToReportSerialNum() {
		return notToReportSerialNum;
	}

	public void setCustSpeaker(ItemConfig custSpeaker) {
		this.custSpeaker = custSpeaker;
	}

	public void setNotToReportSerialNum(boolean notToReportSerialNum) {
		this.notToReportSerialNum = notToReportSerialNum;
	}
	
}
