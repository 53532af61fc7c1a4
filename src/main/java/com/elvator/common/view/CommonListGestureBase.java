package com.elvator.common.view;

import android.util.SparseArray;

import com.elvator.common.gesture.GestureController;

/**
 * Maps list gestures to actions: a subclass supplies the action of each gesture code, and this
 * class registers them with a GestureController.
 */
public abstract class CommonListGestureBase {

	/**
	 * The gesture codes a list handles: tap, double tap, drag, long press, refresh, move,
	 * two-finger move, lift, and the two-finger swipes up and down.
	 */
	private static final int[] GESTURE_CODES = { 20, 21, 22, 23, 24, 25, 26, 27, -10, -11 };

	protected abstract SparseArray<GestureController.GestureAction> getGestureActions();

	/**
	 * Handles a key the list gets; false lets another handler take it.
	 */
	public abstract boolean handleKeyAction(int key);

	/**
	 * Drives the list from the gestures of the controller's view.
	 */
	public void setGestureController(GestureController controller) {
		bindGestureController(controller);
	}

	/**
	 * Registers this definer's gesture actions with the controller.
	 */
	public void bindGestureController(GestureController controller) {
		SparseArray<GestureController.GestureAction> actions = getGestureActions();
		for (int code : GESTURE_CODES) {
			GestureController.GestureAction action = actions.get(code);
			if (action != null) {
				controller.setGestureAction(code, action);
			}
		}
	}
}
