/*
 * Stack level that wraps one ListPage and forwards the activity's back, menu and result queries to
 * it. Each query falls back to null, false or no action when no page is set.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

/**
 * 把 ListPage 包装为列表层级
 */
public class PageEntry extends com.elvator.common.ListTouchFormActivity.Level {

	protected ListPage page = null;
	
	public PageEntry(ListPage item) {
		// The page serves as click listener, enter callback and exit callback, and the position is
		// null.
		this(null, item, item, item);
		// The labels are the default title followed by a comma, then the page title, which is the
		// same default title unless overridden.
		setLabels(item.getDefaultTitle() + ",", item.getTitle());
		page = item;
	}
	
	private PageEntry(int[] position, AdapterView.OnItemClickListener listener,
			ListTouchFormActivity.LevelCallback enterCallback, ListTouchFormActivity.LevelCallback exitCallback) {
		super(position, listener, enterCallback, exitCallback);
	}

	/**
	 * 当前页面的自定义未保存提示，没有页面时返回 null
	 */
	public String getCustomTitle() {
		return page != null ? page.getCustomTitle() : null;
	}
	
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	public ListPage getPage() {
		return page;
	}

	public boolean hasUnsavedChanges() {
		return page != null ? page.hasUnsavedChanges() : false;
	}
	
	public boolean shouldInterceptMenu() {
		return page != null ? page.shouldInterceptMenu() : false;
	}
	
	public boolean canExit() {
		return page != null ? page.canExit() : false;
	}
	
	protected void triggerMenuPressed() {
		if (page != null) {
			page.onMenuPressed();
		}
	}
}
