package com.elvator.common;

import android.view.KeyEvent;

/**
 * Speaking state of the lists, read from the speak service when it connects. In normal mode the
 * lists are plain lists left to the system (nothing is spoken by the list); otherwise they are
 * gesture lists that speak their items. Also tells which keys act as back and page keys in lists.
 */
public class SpeakStateManager {

	private static SpeakStateManager instance = null;

	private boolean normalMode = false;

	public static SpeakStateManager getInstance() {
		if (instance == null) {
			instance = new SpeakStateManager();
		}
		return instance;
	}

	public static boolean isNormalMode() {
		return getInstance().normalMode;
	}

	/**
	 * Reads the state again from the speak service; without a service the lists speak.
	 */
	public void refresh() {
		normalMode = SpeakManager.getInstance().getBoolean("NormalMode", false);
	}

	/**
	 * Left, like the swipe left that goes back.
	 */
	public boolean isBackKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
	}

	public boolean isPageUpKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_PAGE_UP;
	}

	public boolean isPageDownKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_PAGE_DOWN;
	}
}
