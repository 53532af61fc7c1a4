package com.elvator.common.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key handling a view delegates to: a key listener set on the view sees every key first, and a
 * long press listener gets held keys; the release of a long-pressed key is consumed.
 */
public class KeyHandler {

	public static interface OnKeyLongPressedListener {
		/**
		 * @return true if the long press was handled.
		 */
		public boolean onKeyLongPressed(View view, int keyCode, KeyEvent event);
	}

	private View.OnKeyListener keyListener = null;
	private OnKeyLongPressedListener longPressListener = null;

	// 已按长按处理的键
	private int longPressedKey = KeyEvent.KEYCODE_UNKNOWN;

	public void setKeyListener(View.OnKeyListener listener) {
		keyListener = listener;
	}

	public void setLongPressListener(OnKeyLongPressedListener listener) {
		longPressListener = listener;
	}

	public boolean handleKeyDown(View view, int keyCode, KeyEvent event) {
		if (keyListener != null && keyListener.onKey(view, keyCode, event)) {
			return true;
		}
		if (event.getRepeatCount() == 0) {
			longPressedKey = KeyEvent.KEYCODE_UNKNOWN;
			return false;
		}
		if (longPressedKey == keyCode) {
			// Repeats of a key already handled as a long press.
			return true;
		}
		if (event.isLongPress() && longPressListener != null
				&& longPressListener.onKeyLongPressed(view, keyCode, event)) {
			longPressedKey = keyCode;
			return true;
		}
		return false;
	}

	public boolean handleKeyUp(View view, int keyCode, KeyEvent event) {
		if (keyListener != null && keyListener.onKey(view, keyCode, event)) {
			return true;
		}
		if (longPressedKey == keyCode) {
			longPressedKey = KeyEvent.KEYCODE_UNKNOWN;
			return true;
		}
		return false;
	}
}
