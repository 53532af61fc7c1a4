package com.elvator.common;

import android.app.Activity;

/**
 * Start-up dialog of an app, made with the app's title and key on its first screen. The first
 * screen hands it the RESULT_OK of request 1000 through handle().
 *
 * Nothing in this tree says what the dialog shows or what the request is, so show() and handle()
 * do nothing yet.
 */
public class AppDialog {
	private final String title;
	private final String appKey;
	private final Activity activity;

	public AppDialog(String title, String appKey, Activity activity) {
		this.title = title;
		this.appKey = appKey;
		this.activity = activity;
	}

	public void show() {
	}

	public void handle() {
	}
}
