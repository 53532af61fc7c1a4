/*
 * A list view whose touch gestures and key presses pass through a GestureController built for this
 * view and a CommonListGestureDefiner bound to it. Each constructor runs the superclass
 * constructor first and then initGesture, so the controller exists for setGestureHandler and the
 * long-click setters once construction finishes.
 */
package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elvator.common.gesture.GestureController;

public class CommonGestureListView extends CommonListView {

	public CommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initGesture(context);
	}

	public CommonGestureListView(Context context) {
		super(context);
		initGesture(context);
	}
	
    /**
     * Creates the controller and the definer, then gives the controller to the definer through
     * both its set and bind calls.
     */
    private void initGesture(Context context) {
		gestureManager = new GestureController(context, this);
		gestureListener = new CommonListGestureDefiner(this);
		gestureListener.setGestureController(gestureManager);
		gestureListener.bindGestureController(gestureManager);
	}
	
	private GestureController gestureManager = null;
	private CommonListGestureDefiner gestureListener = null;
	
	public void setGestureHandler(int gestureId, GestureController.GestureAction handler) {
		gestureManager.setGestureAction(gestureId, handler);
	}
	
	public void setLongClickableMode(boolean longClickable, int durationTime) {
		super.setLongClickable(longClickable);
		// Same guard as in setLongClickable; durationTime goes only to the controller.
		if (gestureManager != null) {
			gestureManager.setLongPressEnabled(longClickable, durationTime);
		}
	}
	
	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		// gestureManager is still null while the superclass constructor runs, because initGesture
		// runs only after it, so this check skips the controller during that window.
		if (gestureManager != null) {
			gestureManager.setLongClickable(longClickable);
		}
	}

	/**
	 * The back and page keys go to the gesture definer first.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// When the definer reports the key as handled, the list's own key handling is skipped.
		if (gestureListener != null && gestureListener.handleKeyAction(keyCode)) {
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}
}
