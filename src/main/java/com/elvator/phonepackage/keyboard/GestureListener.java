/*
 * Callbacks GestureView fires for taps, swipes, long presses, horizontal scroll steps and touches
 * below its bottom edge.
 */
package com.elvator.phonepackage.keyboard;

import android.view.MotionEvent;

public interface GestureListener {
    void onTap();

    void onOutsideTouch(MotionEvent event);

    void onHorizontalScroll(boolean forward);

    void onSwipeUp();

    void onSwipeDown();

    void onLongPress();
}
