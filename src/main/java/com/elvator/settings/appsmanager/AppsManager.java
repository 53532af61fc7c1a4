/*
 * Builds two lists of launcher activities on a background thread and hands the requested one to a
 * one-shot listener. Activities from packages with the app's own prefix go into dmlist, with some
 * packages expanded into fixed entries for their inner screens, and everything else goes into
 * alllist. getApps returns a copy of the lists as they stand and queues a reload. The worker
 * thread then rebuilds both lists and passes the fresh one to the listener, then drops it.
 */
package com.elvator.settings.appsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.res.strings.StringIds;

import java.util.ArrayList;
import java.util.List;

public class AppsManager {
	/**
	 * Created lazily on first call; later calls ignore their context argument.
	 */
	public static AppsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppsManager(context);
		}
		return instance;
	}

	private static AppsManager instance;

	private final Context context;

	private final HandlerThread worker;

	/**
	 * The app-prefixed entries, always ending with the app-management entry that loadApps appends.
	 */
	private List<AppInfo> dmlist = new ArrayList<AppInfo>();

	private List<AppInfo> alllist = new ArrayList<AppInfo>();

	/**
	 * Chooses which list the next reload delivers; set by getApps.
	 */
	private boolean requestDmList = false;

	/**
	 * One-shot receiver: notifyListener clears it after one delivery, and a second getApps before
	 * the reload replaces it, so only the latest caller is notified.
	 */
	private AppsLoadListener listener = null;

	private final Handler handler;

	/**
	 * Rebuilds both lists from scratch, so entries never repeat across reloads. Runs on the worker
	 * thread inside notifyListener's lock.
	 */
	private void loadApps() {
		dmlist.clear();
		alllist.clear();
		PackageManager sPackageManager = context.getPackageManager();
		Intent queryIntent = new Intent("android.intent.action.MAIN");
		queryIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> pkgList = sPackageManager.queryIntentActivities(
				queryIntent, 0);
		int n = pkgList.size();
		// The phone package can have several launcher activities. Only the first one adds the four
		// screen entries, so with three such activities the entries still appear once, and the
		// package's own entries are never added.
		boolean flagOfPhone = true;
		for (int i = 0; i < n; i++) {
			ResolveInfo info = pkgList.get(i);
			if (info == null) {
				continue;
			}
			ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo == null) {
				continue;
			}
			String packageName = activityInfo.packageName;
			String className = info.activityInfo.name;
			String tileName = info.activityInfo.loadLabel(sPackageManager)
					.toString();
			AppInfo appInfo = new AppInfo(tileName, packageName, className);
			if (packageName.startsWith("com.elvator.")) {
				if(packageName.equals("com.elvator.phonepackage.kc")) {
					if (flagOfPhone) {
						dmlist.add(new AppInfo(context.getString(StringIds.dm_phone), packageName, packageName + ".PhoneCallActivity"));
						dmlist.add(new AppInfo(context.getString(StringIds.dm_sms), packageName, packageName + ".SmsActivity"));
						dmlist.add(new AppInfo(context.getString(StringIds.dm_contacts), packageName, packageName + ".ContactActivity"));	
						dmlist.add(new AppInfo(context.getString(StringIds.dm_call_history), packageName, packageName + ".CallHistoryActivity"));
						flagOfPhone = false;
					}
				} else if(TextUtils.equals("com.elvator.toolbox.kc", packageName)) {
					dmlist.add(appInfo);
					dmlist.add(new AppInfo(context.getString(StringIds.bookkeeping), packageName, "com.elvator.financial.MainActivity"));	
					dmlist.add(new AppInfo(context.getString(StringIds.notepad), packageName, "com.elvator.notepad.Notepad"));
					dmlist.add(new AppInfo(context.getString(StringIds.file_manager), packageName, "com.elvator.filemanager.FileManagerActivity"));
					dmlist.add(new AppInfo(context.getString(StringIds.calculator), packageName, "com.elvator.calculator.CalculatorSimple"));
					dmlist.add(new AppInfo(context.getString(StringIds.remote_control), packageName, "com.elvator.remotecontroller.MainActivity"));
					dmlist.add(new AppInfo(context.getString(StringIds.recorder), packageName, "com.elvator.recorder.RecorderActivity"));
				} else if(packageName.equals("com.elvator.phoneapp.kc")) {
					dmlist.add(appInfo);
					dmlist.add(new AppInfo(context.getString(StringIds.dm_settings), packageName, "com.elvator.settings.SystemSettingActivity"));
					dmlist.add(new AppInfo(context.getString(StringIds.dm_market), packageName, "com.elvator.market.AppMarket"));
					dmlist.add(new AppInfo(context.getString(StringIds.dm_voice), packageName, "com.elvator.dmvoice.MainActivity"));
					dmlist.add(new AppInfo(context.getString(StringIds.dm_clock), packageName, "com.elvator.clock.ClockActivity"));
				} else {
					dmlist.add(appInfo);
				}
			} else {
				alllist.add(appInfo);
			}
		}
		AppInfo appManagement = new AppInfo(context.getString(StringIds.app_management), "com.elvator.desktop.kc", "com.elvator.desktop.AppList");
		dmlist.add(appManagement);
	}

	public AppsManager(Context context) {
		// Keeps the application context so the long-lived singleton holds no activity.
		this.context = context.getApplicationContext();
		this.worker = new HandlerThread("AppsManagerWorker");
		this.worker.setPriority(5);
		this.worker.start();
		this.handler = new Handler(this.worker.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Message 1 is the only message handled: it reloads and notifies on the worker
				// thread, not the UI thread.
				if (message.what == 1) {
					AppsManager.this.notifyListener();
				}
			}
		};
	}

	/**
	 * Synchronized with getApps, so the request flag and listener can't change while the lists are
	 * rebuilt and delivered.
	 */
	private synchronized void notifyListener() {
		loadApps();
		if (listener != null) {
			listener.onAppsLoaded(requestDmList ? dmlist : alllist);
			listener = null;
		}
	}

	public interface AppsLoadListener {
		void onAppsLoaded(List<AppInfo> list);
	}

	/**
	 * The returned copy reflects the last completed load and is empty before the first one.
	 * Callers get fresh data only through the listener, which is called on the worker thread.
	 */
	public synchronized List<AppInfo> getApps(boolean dmlist,
											  AppsLoadListener listener) {
		List<AppInfo> copyList = new ArrayList<AppInfo>();
		copyList.addAll(dmlist ? this.dmlist : this.alllist);
		this.requestDmList = dmlist;
		this.listener = listener;
		this.requestReload();
		return copyList;
	}

	public synchronized void requestReload() {
		// Dropping any pending message first collapses repeated requests into one reload.
		this.handler.removeMessages(1);
		this.handler.sendEmptyMessage(1);
	}
}
