/*
 * Base for one screen of the list activity: it fills the activity's shared item list and receives
 * its item clicks. invoke and reload both clear that list before calling loadItems, so a page
 * never keeps items from the previous level. A click is spoken first. It then goes to the item's
 * callback or handleClick, and only if neither takes it, to onCommonItemClick or onItemClicked.
 * The result listener is null unless one is given.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.common.AppHelper;

import com.elvator.common.ListTouchFormActivity;

import java.util.List;

public abstract class ListPage implements AdapterView.OnItemClickListener,
		ListTouchFormActivity.LevelCallback {

	public interface ResultCallback {
		void onResult(Object result);
	}

	public final CommonListActivity activity;
	protected final ResultCallback listener;

	public ListPage(CommonListActivity activity) {
		this.activity = activity;
		this.listener = null;
	}

	public ListPage(CommonListActivity activity, ResultCallback listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public CommonListActivity getActivity() {
		return activity;
	}

	/** 
	 * 返回"未保存提示"对话框的自定义文字
	 * 
	 * @return 自定义提示，返回 null 时使用默认提示
	 */
	public String getCustomTitle() {
		return null;
	}
	
	// 默认返回 getDefaultTitle()
	public String getTitle() {
		return getDefaultTitle();
	}
	
	public abstract void loadItems(List<com.elvator.common.CommonListItem> items);

	@Override
	public void invoke() {
		// The list belongs to the activity, so entering this page discards whatever the previous
		// page loaded.
		List<com.elvator.common.CommonListItem> items = activity.getItems();
		items.clear();
		loadItems(items);
	}

	/**
	 * Activity 返回结果时由 CommonListActivity 分发调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public List<com.elvator.common.CommonListItem> getItems() {
		return activity.getItems();
	}

	/**
	 * 子类必须实现此方法，返回当前 Page 的默认标题
	 */
	public abstract String getDefaultTitle();

	public boolean hasUnsavedChanges() {
		return false;
	}
	
	public boolean shouldInterceptMenu() {
		return false;
	}

	public boolean canExit() {
		return false;
	}

	public void onMenuPressed() {
	}

	public void onCommonItemClick(com.elvator.common.ActionListItem item) {
	}
	
	public void onItemClicked(com.elvator.common.CommonListItem item) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// position indexes the activity's list directly, so it must match what loadItems produced.
		com.elvator.common.CommonListItem item = activity.getItems().get(position);
		AppHelper.speakIfEnabled(item.getCommonSpeakString(activity));
		// 基于回调接口的Item处理
		if (item instanceof CallbackItem) {
			CallbackItem cbItem = (CallbackItem) item;
			// A callback item with no callback falls through to onCommonItemClick, since
			// CallbackItem is an ActionListItem.
			if (cbItem.getCallback() != null) {
				cbItem.getCallback().onSelected(cbItem);
				return;
			}
		} else if (item instanceof SpeakableItem) {
			SpeakableItem aniItem = (SpeakableItem) item;
			if (aniItem.handleClick(aniItem)) {
				return;
			}
		}
		if (item instanceof com.elvator.common.ActionListItem) {
			onCommonItemClick((com.elvator.common.ActionListItem) item);
		} else {
			onItemClicked(item);
		}
	}

	public void reload() {
		List<com.elvator.common.CommonListItem> items = getItems();
		items.clear();
		loadItems(items);
		// Unlike invoke, reload also notifies the adapter so the view redraws.
		refresh();
	}
	
	/**
	 * 加载数据并显示该页面（设置点击监听）
	 */
	public void show2() {
		invoke();
		// Items are loaded and this page is set as the click listener before the adapter is
		// notified.
		activity.openWithListener(this);
		activity.getAdapter().notifyDataSetChanged();
	}

	/**
	 * 刷新界面，使用 activity.getAdapter() 的 notifyDataSetChanged()
	 */
	public void refresh() {
		activity.getAdapter().notifyDataSetChanged();
	}
}
