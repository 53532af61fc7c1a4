/*
 * Shows the call-log home list: five menu entries, then up to five of the newest distinct numbers,
 * spoken through the speak service. onCreate opens tab 1 of MainActivity and finishes, so the list
 * is built only when FlingDialog calls onResult and the call-log and contacts permissions are
 * granted. Granting also starts a background thread that fills callLogNumbers, which
 * CallHistorySearchTask waits on before it matches a keyword. onResume schedules a list refresh
 * and registers the direct-dial receiver, and onPause unregisters it. Picking a menu entry opens
 * CallHistory with an InvokeType extra, and picking a record dials it.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;
import app.dialog.TaskProgressDialog;
import base.permission.request.PermissionCallback;
import base.permission.request.PermissionResult;
import base.permission.request.Permissions;
import base.permission.request.PermissionRequest;
import app.analytics.Analytics;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.phone.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallHistoryActivity extends CommonStartActivity implements FlingDialog.ResultListener {
	/**
	 * Set from PhoneUtil.getActiveSimCount when permissions are granted and passed to getSlotDes
	 * for each recent-call row.
	 */
	private int simSlot = 0;
	/**
	 * Read from the preference in onGranted, default true, and cleared in onPause. Recent-call
	 * items read it each time they are spoken, not when they are built.
	 */
	private boolean showRecentCalls;
	private String reportTopLogPromptKey = "CallHistoryActivity_reportToplogPrompt";

    @android.annotation.SuppressLint("HandlerLeak")
	private final Handler handler = new Handler();
	private int refreshRetries = 5;

	private void showSearchPrompt() {
		InputDialog.show(this, getString(R.string.please_enter_phone_1), null, null, 1, InputDialog.defaultValidator, (value) -> {
			handler.postDelayed(() -> TaskProgressDialog.showTask(this, null, getString(R.string.search), new CallHistorySearchTask(this, value)), 100);
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.launchTab(this, 1);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		showRecentCalls = false;

		// Writing false here means every later onGranted reads false, so the recent_calls prefix
		// is only spoken until the first pause.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(reportTopLogPromptKey, false).commit();

		unregisterReceiver(directDialReceiver);
	}

    @Override
    public void onResult(boolean speakServiceSetupDone) {
		PermissionRequest.Builder builder = Permissions.with(this);
		builder.permissions("android.permission.WRITE_CALL_LOG", "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS");
		final Activity host = this;
		builder.request(110, new PermissionCallback() {
			@Override
			public void onGranted() {
				simSlot = PhoneUtil.getActiveSimCount((Activity) host);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(host);
				showRecentCalls = sp.getBoolean(reportTopLogPromptKey, true);

				// listLoader is passed for both loader slots, so building or returning to this
				// level rebuilds the list with the same code.
				Level level = new Level(null, itemClickListener, listLoader, listLoader);
				enterLevel(CallHistoryActivity.this, level);
				level.setLabels(getString(R.string.calllog_main), getString(R.string.calllog_main));

				// Runs after the level is entered. The search task waits on callLogCached, so a
				// search can only finish after this thread does.
				cacheCallLogNumbers();
			}

			@Override
			public void onDenied(PermissionResult deniedPermission) {
				String s = getString(R.string.detected_incorrectl_1);
				ConfirmDialog.showCustom(host, s, getString(R.string.deset),
						(result) -> {
							if (result) {
								DeviceUtil.openAppSettings(host);
							}
							CallHistoryActivity.this.finish();
						});
			}
		});
    }

	@Override
	protected void onDestroy() {
		callLogNumbers.clear();
		super.onDestroy();
	}

	/**
	 * The order here is the order on screen, and each id also serves as the itemId that
	 * onItemClick switches on.
	 */
	int[] menuItems = new int[]{R.string.search, R.string.dialedcalls, R.string.acceptcalls, R.string.missingcalls, R.string.allcalls};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes items, which listLoader fills with the menu entries first and the
			// call records after them.
			CommonListItem cli = items.get(position);
			if (cli instanceof ActionListItem) {
				Intent intent;
                int invokeType = -1;
				// Each history entry maps to an InvokeType for CallHistory: accepted 4, missed 3,
				// dialed 5, all 1. Search and unknown ids return before any intent is started.
				switch (((ActionListItem) items.get(position)).itemId) {
					case R.string.search:
						showSearchPrompt();
						return;
					case R.string.acceptcalls:
						Analytics.onEvent(CallHistoryActivity.this, "Phone_20");
						invokeType = 4;
						intent = new Intent(CallHistoryActivity.this.getApplication(), CallHistory.class);
						break;
					case R.string.missingcalls:
						Analytics.onEvent(CallHistoryActivity.this, "Phone_21");
						invokeType = 3;
						intent = new Intent(CallHistoryActivity.this.getApplication(), CallHistory.class);
						break;
					case R.string.dialedcalls:
						Analytics.onEvent(CallHistoryActivity.this, "Phone_19");
						invokeType = 5;
						intent = new Intent(CallHistoryActivity.this.getApplication(), CallHistory.class);
						break;
					case R.string.allcalls:
						Analytics.onEvent(CallHistoryActivity.this, "Phone_22");
						invokeType = 1;
						intent = new Intent(CallHistoryActivity.this.getApplication(), CallHistory.class);
						break;
					default:
						return;
				}
				intent.putExtra("InvokeType", invokeType);
				CallHistoryActivity.this.startActivity(intent);
			} else if (cli instanceof CallRecordItem) {
				Analytics.onEvent(CallHistoryActivity.this, "Phone_23");
				CallRecordItem callRecordItem = (CallRecordItem) cli;

				PhoneUtil.callNumber(CallHistoryActivity.this, callRecordItem.number, callRecordItem.contactName);
			}
		}
	};

	ListTouchFormActivity.LevelCallback listLoader = new ListTouchFormActivity.LevelCallback() {
		@Override
		public void invoke() {
			// Rebuilds items from scratch. Recent calls are appended only when the speak service
			// is connected and show_topcalllog is true, which is also its default.
			items.clear();
			for (int stringId : menuItems) {
				items.add(new ActionListItem(stringId, getString(stringId)));
			}

			if (SpeakManager.getInstance().getSpeakService() != null && SpeakManager.getInstance().getBoolean("show_topcalllog", true)) {
				Collection<CallRecordItem> callRecords = loadRecentCalls();
				items.addAll(callRecords);
			}
		}
	};

	/**
	 * True only when every character is a Korean consonant letter or a Latin letter and at least
	 * one consonant is present. "ㄱa" gives true, "abc" gives false because it has no consonant,
	 * and "ㄱ1" gives false.
	 */
	final boolean isInitialsQuery(String keyword) {
		if (keyword == null || keyword.isEmpty()) return false;
		boolean hasConsonant = false;
		for (int i = 0; i < keyword.length(); i++) {
			char c = keyword.charAt(i);
			if (c >= 0x3131 && c <= 0x314E) { // 韩文辅音字母
				hasConsonant = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				continue; // 允许拉丁字母参与匹配
			} else {
				return false; // 包含无关字符
			}
		}
		return hasConsonant;
	}

	/**
	 * Maps a call-log _ID to "number^^name". The search matches with contains on this text, so a
	 * keyword can hit either the number or the contact name.
	 */
	@SuppressLint("UseSparseArrays") Map<Integer, String> callLogNumbers = new HashMap<Integer, String>();
	boolean callLogCached = false;
	private void cacheCallLogNumbers() {
		new Thread() {
			public void run() {
				String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER};
				Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(0);
						String number = cursor.getString(1);
						String name = DeviceUtil.getContactName(CallHistoryActivity.this, number);
						callLogNumbers.put(id, number + "^^" + name);
					}
				}
				// Set after the loop even when the query returned no cursor, so a waiting search
				// still moves on.
				callLogCached = true;
			}
		}.start();
	}

	private Collection<CallRecordItem> loadRecentCalls() {
		// Blocked-type rows are left out, and DEFAULT_SORT_ORDER lists the newest calls first.
		Cursor cursor = this.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type <> 6", null, CallLog.Calls.DEFAULT_SORT_ORDER);
		int columnNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		int columnCallType = cursor.getColumnIndex(CallLog.Calls.TYPE);
		int columnCalllogId = cursor.getColumnIndex(CallLog.Calls._ID);
		int columnCallDate = cursor.getColumnIndex(CallLog.Calls.DATE);
		int columnCallDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
		// ring_times is not a standard CallLog column. getColumnIndex returns -1 when it is
		// missing, and ringTimes then falls back to 0.
		int columnRingTimes = cursor.getColumnIndex("ring_times");
		List<CallRecordItem> list = new ArrayList<CallRecordItem>();
		// Because rows come newest first, only the latest call per number is kept.
		Set<String> dupChecker = new HashSet<String>();
		while (cursor.moveToNext()) {
			String number = cursor.getString(columnNumber);
			if (!dupChecker.contains(number)) {
				String name = DeviceUtil.getContactName(this, number);
				int calltype = cursor.getInt(columnCallType);
				int calllogId = cursor.getInt(columnCalllogId);
				long callDate = cursor.getLong(columnCallDate);
				long callDuration = cursor.getLong(columnCallDuration);
				long ringTimes = (columnRingTimes != -1) ? cursor.getLong(columnRingTimes) : 0;

				boolean isNumber = false;
				// With no usable contact name, the number itself is shown and spoken, and isNumber
				// marks the item that way.
				if (name == null || name.trim().length() == 0) {
					name = number;
					isNumber = true;
				}
				CallRecordItem item = new CallRecordItem(this, false) {
					@Override
					protected String getSpeakString() {
						if (showRecentCalls) {
							return CallHistoryActivity.this.getString(R.string.recent_calls) + super.getSpeakString();
						}
						return super.getSpeakString();
					}
				};
				item.setCallInfo(calllogId, name, number, calltype,
						isNumber, callDate, callDuration, ringTimes, MultipSimAdapter.getInstance()
								.getSlotDes(this, cursor, false, simSlot));
				dupChecker.add(number);
				list.add(item);
			}
			// Checked on every row, including skipped duplicates, so the loop stops once five
			// distinct numbers are collected.
			if (list.size() >= 5) break;
		}
		cursor.close();
		return list;
	}

	/**
	 * After 200 ms, and only while levelStack has one entry, it reloads the list if the speak
	 * service is up. Otherwise it reposts itself every 200 ms while refreshRetries is positive.
	 * Starting from 5, that gives at most six attempts, and the counter is shared by every call.
	 */
	private void scheduleListRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (levelStack.size() == 1) {
					// Only refresh while the activity is at its main level
					if (SpeakManager.getInstance().getSpeakService() != null) {
						listLoader.invoke();
						adapter.notifyDataSetChanged();
					} else {
						if (refreshRetries > 0) {
							handler.postDelayed(this, 200);
						}
					}
					refreshRetries--;
				}
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scheduleListRefresh();
		// Registered here and unregistered in onPause, so direct dial acts only while this screen
		// is in the foreground.
		registerReceiver(directDialReceiver, directDialFilter);
	}

	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!DeviceUtil.isDirectDialEnabled()) {
				return;
			}

			// Dials only when the selected list item is a call record with a non-empty contact
			// name, and only if direct dial is enabled.
			CommonListItem sli = gestureListView.getSelectedListItem();
			String number = null, name = null;
			if (sli != null && sli instanceof CallRecordItem) {
				CallRecordItem callRecordItem = (CallRecordItem) sli;
				number = callRecordItem.number;
				name = callRecordItem.contactName;
			}

			if (!TextUtils.isEmpty(name)) {
				PhoneUtil.callNumber(CallHistoryActivity.this, number, name);
			}
		}
	};
}
