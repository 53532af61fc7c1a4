/*
 * Screen for picking an app to assign to a key. It reads the key's group flag, index and shortcut
 * key from the launching intent, shows the app list and returns the chosen AppInfo along with
 * those same values. It first shows the cached list from AppsManager, then repopulates when the
 * background reload calls onAppsLoaded.
 */
package com.elvator.settings.appsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.res.strings.StringIds;

import com.elvator.common.ActionListItem;
import com.elvator.common.ListTouchFormActivity;

import java.util.List;

public class DMAliasEditActivity extends ADMListActivity implements AppsManager.AppsLoadListener {

	private boolean isDm;
	private int key_index_in_group;
	private List<AppInfo> appList = null;
	private String shortcutKey = null;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List rows are built index-aligned with appList in populateList, so the clicked
			// position picks the matching AppInfo.
			AppInfo mappingApp = appList.get(position);
			Intent intent = new Intent();
			intent.putExtra("is_dm", isDm);
			// The incoming values are echoed back so the caller can tell which key this result is
			// for.
			intent.putExtra("func_id", key_index_in_group);
			intent.putExtra("key_short_cut_save", shortcutKey);
			intent.putExtra("val_app_info", mappingApp);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private ListTouchFormActivity.Level listData = new ListTouchFormActivity.Level(null, itemClickListener, null, null);

	private void populateList() {
		// Does nothing until a list has arrived.
		if(appList == null) {
			return;
		}
		this.items.clear();
		for(int i = 0, size = appList.size(); i < size; i++) {
			AppInfo appInfo = appList.get(i);
			ActionListItem appItem = new ActionListItem(i, appInfo.label, "");
			this.items.add(appItem);
		}
		this.enterLevel(this, listData);
	}

	@Override
	public void onAppsLoaded(List<AppInfo> list) {
		// Called on the AppsManager worker thread, so the list is handed to the UI thread before
		// the fields and rows change.
		final List<AppInfo> appList = list;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DMAliasEditActivity.this.appList = appList;
				DMAliasEditActivity.this.populateList();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = getString(StringIds.application_selecti);
		Intent intent = getIntent();
		isDm = intent.getBooleanExtra("is_dm", false);
		key_index_in_group = intent.getIntExtra("func_id", 0);
		shortcutKey = intent.getStringExtra("key_short_cut_save");
		AppsManager am = AppsManager.getInstance(this);
		// Registers this activity as the listener and shows the cached copy at once. The copy may
		// be empty on the first load until onAppsLoaded refills it.
		appList = am.getApps(isDm, this);
		populateList();
	}

	@Override
	protected void onGestureThree() {
		// Gesture three backs out without a choice, returning RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);
		onBackPressed();
	}
}
