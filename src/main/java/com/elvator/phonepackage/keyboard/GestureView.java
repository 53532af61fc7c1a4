/*
 * Turns raw touches into gesture callbacks. A down resets the timed point path of the first
 * pointer, and of a second pointer when present; each move or up extends it.
 * DeviceUtil.recognizeGesture classifies both paths, and its result picks the listener callback.
 * Horizontal drags report scroll steps while moving, and a timer posted on down reports a long
 * press.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceUtil;
import com.elvator.common.Point2;

import java.util.ArrayList;
import java.util.List;

public class GestureView extends View {

	private GestureListener listener;
	protected float downX, downY, lastX, lastY;
	protected long downTime, lastTime;
	/**
	 * Scroll step from the previous move. MIN_VALUE means no step since the last down, so the
	 * first qualifying move only sets a baseline.
	 */
	private int lastStep = Integer.MIN_VALUE;
	protected List<Point2> pointerPath = new ArrayList<Point2>();
	protected List<Point2> secondPointerPath = new ArrayList<Point2>();

	
	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clears both paths on each down so recognition sees only the current gesture. Points keep
	 * integer coordinates and a time.
	 */
	void recordDown(MotionEvent ev) {
		downX = ev.getX(0);
		downY = ev.getY(0);
		downTime = System.currentTimeMillis();
		pointerPath.clear();
		pointerPath.add(new Point2((int) downX, (int) downY, downTime));

		secondPointerPath.clear();
		if (ev.getPointerCount() > 1) {
			secondPointerPath.add(new Point2((int) ev.getX(1), (int) ev.getY(1), downTime));
		}
	}

	void recordMove(MotionEvent ev, boolean isUp) {
		lastX = ev.getX(0);
		lastY = ev.getY(0);
		lastTime = System.currentTimeMillis();
		
		if (ev.getPointerCount() == 1) {
			pointerPath.add(new Point2((int) lastX, (int) lastY, lastTime));
		} else {
			pointerPath.add(new Point2((int) lastX, (int) lastY, lastTime));
			if (ev.getPointerCount() >= 2) {
				secondPointerPath.add(new Point2((int) ev.getX(1), (int) ev.getY(1), ev.getEventTime()));
			}
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getY() > getHeight()) {
			if (listener != null) {
				MotionEvent event = MotionEvent.obtain(ev);
				// The copy is shifted up by the view height, so the listener gets coordinates
				// relative to the area just below this view.
				event.offsetLocation(0, -getHeight());
				listener.onOutsideTouch(event);
			}
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recordDown(ev);
			lastStep = Integer.MIN_VALUE;
			postDelayed(longPressRunnable, 1000);
			break;
		case MotionEvent.ACTION_MOVE:
			recordMove(ev, false);
			int x = pointerPath.get(0).getX();
			int y = pointerPath.get(0).getY();
			
			int deltaX = (int)ev.getX() - x;
			int deltaY = (int)ev.getY() - y;
			
			// Scrolling needs more than 10 samples, 300 ms, and a drag more horizontal than
			// vertical. Each 40 px of offset from the down point is one step. For example, deltaX
			// 95 gives step 2, and going from step 1 to step 2 fires onHorizontalScroll(true).
			if (pointerPath.size() > 10 && (lastTime - downTime > 300) && Math.abs(deltaX) > Math.abs(deltaY)) {
				int current = deltaX / 40;
				if (lastStep != Integer.MIN_VALUE && listener != null) {
					if (current > lastStep) {
						listener.onHorizontalScroll(true);
					} else if (current < lastStep) {
						listener.onHorizontalScroll(false);
					}
				}
				lastStep = current;
			}
			
			int p = DeviceUtil.recognizeGesture(pointerPath, secondPointerPath);
			if(p == 267) {
				listener.onLongPress();
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPressRunnable);
			recordMove(ev, true);
			if (listener != null) {
				switch (DeviceUtil.recognizeGesture(pointerPath,secondPointerPath)) {
                case 257:
                    listener.onTap();
                    break;
                case 258:
                	listener.onSwipeUp();
                	break;
                case 261:
                	listener.onSwipeDown();
                	break;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Fires only if no move was recorded and a single finger went down, so any movement within the
	 * second suppresses the long press.
	 */
	private Runnable longPressRunnable = () -> {
		if (pointerPath.size() == 1 && secondPointerPath.isEmpty()) {
			listener.onLongPress();
		}
	};
	
	public void setOnGestureListener(GestureListener listener) {
		this.listener =listener;
	}
}
