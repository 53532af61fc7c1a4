package com.elvator.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * The keys and presses the user works with, as set in the speak service of the phone app. Without
 * the phone app (fallback) the mode is 0 and every press is enabled.
 */
public class KeyConfig {

	private static KeyConfig instance = null;

	private boolean useFallback = false;

	public static boolean isInitialized() {
		return instance != null;
	}

	public static KeyConfig getInstance() {
		if (instance == null) {
			instance = new KeyConfig();
		}
		return instance;
	}

	public void setUseFallback(boolean useFallback) {
		this.useFallback = useFallback;
	}

	/**
	 * In mode 0 a two-finger move scrolls whichever way it goes; other modes take only downward
	 * moves.
	 */
	public int getMode() {
		return useFallback ? 0 : SpeakManager.getInstance().getInt("KeyMode", 0);
	}

	public boolean isShortPressEnabled(int action) {
		return useFallback || SpeakManager.getInstance().getBoolean("ShortPressEnabled" + action, true);
	}

	public boolean isLongPressEnabled(int action) {
		return useFallback || SpeakManager.getInstance().getBoolean("LongPressEnabled" + action, true);
	}

	/**
	 * A keypad or a direction pad.
	 */
	public static boolean hasPhysicalKeys() {
		Configuration configuration = Resources.getSystem().getConfiguration();
		return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
				|| configuration.navigation == Configuration.NAVIGATION_DPAD;
	}

	public static boolean isTouchOnly() {
		return !hasPhysicalKeys();
	}

	/**
	 * Shows a text that is also spoken.
	 */
	public static void showPrompt(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
