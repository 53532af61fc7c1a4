/*
 * Adds long-press handling to CommonListActivity. Every key down and key up goes to a
 * KeyLongPressDetector before normal handling. A long press of the center key, or gesture 23, runs
 * the current page's confirm action. A long press of delete runs an ActionPage's alternate action.
 */
package com.elvator.support.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import app.keys.KeyLongPressDetector;

/**
 * 支持按键长按与手势操作的列表 Activity
 *
 */
public class KCommonListActivity extends CommonListActivity {
	
	private KeyLongPressDetector keyHandler = new KeyLongPressDetector();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		keyHandler.setCallback(new KeyLongPressDetector.Callback() {
			@Override
			public boolean onKeyShortPress(int keyCode) {
				// Short press keys are not handled by default
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					onLongPressConfirm();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DEL) {
					ListPage currentPage = getCurrentPage();
					if (currentPage instanceof ActionPage) {
						((ActionPage) currentPage).onAltAction();
					}
					return true;
				}
				return false;
			}
		});
		
		// Gesture handling for long press confirm
		if (gestureListView != null) {
			gestureListView.setGestureHandler(23, (event, gestureEvent) -> {
				onLongPressConfirm();
			});
		}
	}

	private void onLongPressConfirm() {
		ListPage currentPage = getCurrentPage();
		// An ActionPage runs its primary action and a MultiSelectPage its select action; other
		// pages ignore the confirm.
		if (currentPage instanceof ActionPage) {
			((ActionPage) currentPage).onPrimaryAction();
		} else if (currentPage instanceof MultiSelectPage) {
			((MultiSelectPage) currentPage).onSelectAction();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The detector only observes here; the return value comes from the superclass either way.
		keyHandler.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyHandler.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
}
