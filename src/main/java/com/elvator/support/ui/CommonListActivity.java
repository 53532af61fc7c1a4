/*
 * Hosts a stack of ListPage levels, each wrapped in a PageEntry, and binds the shared speaking
 * service. Pages are pushed with pushPage and removed through popPage or goBack, which clears
 * multi-select state before the base class drops levels. Back, menu key, gesture and
 * activity-result events are routed to the PageEntry on top of the stack, which forwards them to
 * its page. The bound service is kept in a static field and handed to SpeakManager on every
 * connect and disconnect. onSpeakServiceReady gives subclasses a hook after connection.
 */
package com.elvator.support.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.common.AppHelper;
import app.common.StringIds;
import app.common.ViewIds;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.KeyConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListGestureDefiner;
import com.elvator.phoneapp.ISpeakService;

import java.util.List;

/**
 * 核心列表 Activity，管理 ListPage 层级与朗读服务的绑定。
 */
public class CommonListActivity extends com.elvator.common.ListTouchFormActivity {

	/**
	 * Static, so it is shared by every instance; it is null before binding completes and after a
	 * disconnect.
	 */
	public static ISpeakService speakService;
	
	protected ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// SpeakManager learns of the disconnect by receiving the now-null service.
			speakService = null;
			SpeakManager.getInstance().onServiceConnected(speakService, CommonListActivity.this, serviceConnection);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			speakService = ISpeakService.Stub.asInterface(service);
			SpeakManager.getInstance().onServiceConnected(speakService, CommonListActivity.this, serviceConnection);
			// Called only after SpeakManager already holds the new service, so overrides can use
			// it.
			CommonListActivity.this.onSpeakServiceReady();
		}
	};

	/**
	 * 以当前 Activity 设置列表点击监听
	 */
	public void openWithListener(AdapterView.OnItemClickListener listener) {
		// The listener passed here receives all item clicks of the level being shown.
		setItems(this, null, listener);
	}

	/**
	 * 退回到上一级
	 */
	@Override
	public void goBack(ListTouchFormActivity listActivity) {
		goBack(listActivity, 1);
	}

	@Override
	public void goBack(ListTouchFormActivity listActivity, int steps) {
		goBack(listActivity, steps, true);
	}

	@Override
	public void goBack(ListTouchFormActivity listActivity, int steps, boolean speak) {
		// 多选模式退出前重置选择状态
		ListPage currentPage = getCurrentPage();
		// Selection flags live on the shared item list, so they are cleared before a multi-select
		// page is left.
		if (currentPage instanceof MultiSelectPage) {
			((MultiSelectPage) currentPage).resetSelection();
		}
		super.goBack(listActivity, steps, speak);
	}

	/**
	 * 把一个 ListPage 作为新层级压入
	 */
	public void pushPage(ListPage page) {
		// The page acts as click listener and as enter and exit callback of the new level.
		super.enterLevel(this, new PageEntry(page));
	}

	/**
	 * 退到上一层，已在第一层时结束 Activity
	 */
	public void popPage(boolean speak) {
		// level counts pages on the stack; at 1 there is nothing to return to, so the activity
		// closes instead.
		if (level == 1) {
			finish();
		} else {
			goBack(this, 1, speak);
		}
	}

	/**
	 * 子类可覆盖，在 speakService 绑定成功后执行额外初始化
	 */
	public void onSpeakServiceReady() {
		// 子类可覆盖
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A copy: a page may go back (pop levels) while handling the result.
		for (com.elvator.common.ListTouchFormActivity.Level lvl : new java.util.ArrayList<>(levelStack)) {
			// Every PageEntry in the stack gets the result, not just the top one, so each page
			// must check requestCode itself.
			if (lvl instanceof PageEntry) {
				((PageEntry) lvl).dispatchActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		PageEntry current = getCurrentEntry();
		// A page that allows exit skips the unsaved-changes prompt and leaves through the base
		// class back handling.
		if (level > 0 && current != null && current.canExit()) {
			super.onBackPressed();
			return;
		}
		// On the first level the base handling applies even with unsaved changes.
		if (level == 1) {
			super.onBackPressed();
		} else if (current != null && current.hasUnsavedChanges()) {
			// The page's custom text replaces the default unsaved-changes message when it is not
			// null, and the page's default title becomes the subtitle.
			String customTitle = current.getCustomTitle();
			ConfirmDialog dialog = new ConfirmDialog(context, customTitle != null ? customTitle
					: getString(StringIds.you_have_not_saved));
			dialog.setSubtitle(current.getPage().getDefaultTitle());
			dialog.setResultListener(new FlingDialog.ResultListener() {
				@Override
				public void onResult(boolean good) {
					// Only a confirmed dialog goes back one level; cancelling keeps the page and
					// its changes.
					if (good) goBack(CommonListActivity.this);
				}
			});
			dialog.show();
		} else {
			goBack(CommonListActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在 super.onCreate() 之前初始化 KeyConfig
		if (!KeyConfig.isInitialized()) {
			// Fallback keys are used only when the package below is not installed; if the lookup
			// throws, hasPhoneApp stays false.
			boolean hasPhoneApp = false;
			PackageManager pm = getPackageManager();
			try {
				pm.getPackageInfo("com.elvator.phoneapp.kc", PackageManager.GET_META_DATA);
				hasPhoneApp = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
			KeyConfig.getInstance().setUseFallback(!hasPhoneApp);
		}
		super.onCreate(savedInstanceState);
		DeviceUtil.initWindow(this);
		DeviceUtil.keepScreenOn(this);
		com.elvator.common.SpeakManager.getInstance().initAccessibility(this);

		// Binding is skipped when the flag is set, and the inherited listener is cleared instead.
		if (!AppHelper.checkIgTtsFlag()) {
			SpeakManager.bindSpeakService(this, serviceConnection);
		} else {
			listener = null;
		}

		if (gestureListView != null) {
			// Gesture 4 runs the current page's menu action; unlike the menu key, it does not
			// check shouldInterceptMenu.
			gestureListView.setGestureHandler(4, new GestureController.GestureAction() {
				@Override
				public void onGesture(MotionEvent event, GestureData.GestureEvent gestureEvent) {
					PageEntry current = getCurrentEntry();
					if (current != null) {
						current.triggerMenuPressed();
					}
				}
			});
		}

		View imageView = findViewById(ViewIds.imageView);
		// The gesture controller is attached only when both the image view and the gesture list
		// view exist.
		if (imageView != null) {
			if (gestureListView != null) {
				GestureController gestureCtrl = new GestureController(this, imageView);
				(new CommonListGestureDefiner(gestureListView)).setGestureController(gestureCtrl);
			}
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Unbinds only when onCreate bound; any exception from unbinding is ignored so
			// super.onDestroy still runs.
			if (!AppHelper.checkIgTtsFlag()) {
				this.unbindService(serviceConnection);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			PageEntry current = getCurrentEntry();
			// An intercepting page consumes the menu key: its onMenuPressed runs and the base
			// class never sees the event.
			if (current != null && current.shouldInterceptMenu()) {
				current.triggerMenuPressed();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一页（处理层级）
	 */
	public void goBack() {
		popPage(true);
	}

	/**
	 * 获取当前正在显示的 ListPage
	 */
	public ListPage getCurrentPage() {
		PageEntry currentLevel = getCurrentEntry();
		return currentLevel != null ? currentLevel.getPage() : null;
	}

	public PageEntry getCurrentEntry() {
		// level is 1-based, so the top entry sits at index level - 1; returns null when the stack
		// is empty or the top level is not a PageEntry.
		if (level > 0) {
			Level currentLevel = levelStack.get(level - 1);
			if (currentLevel instanceof PageEntry) {
				return (PageEntry) currentLevel;
			}
		}
		return null;
	}

	/**
	 * 获取底层的 Adapter，供 ListPage 使用
	 */
	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 获取当前数据项列表，供 ListPage 使用
	 */
	public List<CommonListItem> getItems() {
		return items;
	}

	/**
	 * 获取底层的 gestureListView
	 */
	public CommonGestureListView getGestureListView() {
		return gestureListView;
	}

}
