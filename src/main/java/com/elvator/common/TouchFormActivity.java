package com.elvator.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;

import app.common.AppHelper;

import com.elvator.phoneapp.ISpeakService;

/**
 * Base of every form: holds the texts a form shows and speaks, a handler on the main thread, and
 * the key codes forms act on. A form that is the first screen of the process binds the speak
 * service while it lives, so that it speaks too.
 */
public abstract class TouchFormActivity extends Activity {

	/**
	 * Set by SpeakManager from the speak service once it connects; while the phone app is an
	 * evaluation version, queries are limited to the first rows.
	 */
	public static boolean isPhoneAppEvaluation = false;

	public Context context;
	public Handler handler = new Handler();

	// 窗体标题
	protected String title;
	protected String subtitle;
	// 列表播报当前条目前的提示
	protected String speakPrompt;
	protected String speakPrefix;
	protected String screenPrompt;
	protected String hintText;
	protected Runnable enterAction;
	protected Object callContext;
	protected Object listener;

	/** Bound only by a form that opens while no screen has bound the speak service. */
	private ServiceConnection speakConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (!AppHelper.checkIgTtsFlag() && SpeakManager.getInstance().getSpeakService() == null) {
			speakConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					SpeakManager.getInstance().onServiceConnected(ISpeakService.Stub.asInterface(service), TouchFormActivity.this, this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					SpeakManager.getInstance().onServiceConnected(null, TouchFormActivity.this, this);
				}
			};
			SpeakManager.bindSpeakService(this, speakConnection);
		}
	}

	@Override
	protected void onDestroy() {
		if (speakConnection != null) {
			unbindService(speakConnection);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The window title is what the system shows and announces for this screen.
		String formTitle = getFormTitle();
		if (formTitle != null && formTitle.length() > 0) {
			setTitle(formTitle);
		}
	}

	protected String getFormTitle() {
		return title == null ? "" : title;
	}

	public int getPrevKeyCode() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	public int getNextKeyCode() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}

	public int getSelectKeyCode() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public int getConfirmKeyCode() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public int getAltConfirmKeyCode() {
		return KeyEvent.KEYCODE_ENTER;
	}

	public int getPrimaryControlKey() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public int getSecondaryControlKey() {
		return KeyEvent.KEYCODE_ENTER;
	}

	/**
	 * Left, like the swipe left that goes back. The system back key already reaches
	 * onBackPressed through Activity.onKeyUp.
	 */
	public int getBackKey() {
		return KeyEvent.KEYCODE_DPAD_LEFT;
	}

	/**
	 * Right, like the swipe right that confirms.
	 */
	public int getFinishKey() {
		return KeyEvent.KEYCODE_DPAD_RIGHT;
	}

	public int getAbandonKey() {
		return KeyEvent.KEYCODE_DEL;
	}
}
