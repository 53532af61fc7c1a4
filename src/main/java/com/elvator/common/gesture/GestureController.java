package com.elvator.common.gesture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elvator.common.R;
import com.elvator.common.SpeakManager;
import com.elvator.shortcut.bean.Gestures;

/**
 * Turns the touch events of a view into gesture codes and runs the action registered for each.
 * Codes: 1 swipe up, 2 swipe down, 3 swipe left, 4 swipe right, 20 tap, 21 double tap,
 * 23 long press, 22 one-finger drag past the touch slop (each move), 25 one-finger move (each
 * move), 26 two-finger move (each move), 27 finger lifted; with two fingers: -8 swipe right,
 * -9 swipe left, -10 swipe up, -11 swipe down, -12 tap, -13 long press, -14 double tap.
 * Subclasses may override onGesture(int, MotionEvent) to take every code themselves.
 */
public class GestureController implements View.OnTouchListener {

    public interface GestureAction {
        void onGesture(MotionEvent event, GestureData.GestureEvent gestureEvent);
    }

    /**
     * A swipe must end within this time; a slower movement is a drag and only gives move
     * reports.
     */
    private static final int SWIPE_MAX_TIME = 1000;

    private final Context context;
    private final SparseArray<GestureAction> actions = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int swipeDistance;

    private boolean gestureEnabled = true;
    private boolean interceptTouch = true;
    private boolean defaultHandling = true;
    private boolean longPressEnabled = true;
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private boolean tapEnabled = true;
    private boolean slideEnabled = true;

    // the touch in progress, followed through its first finger
    private int firstPointerId;
    private float downX, downY, lastX, lastY;
    private long downTime;
    private int secondPointerId = -1;
    private float secondDownX, secondDownY;
    private int fingers;
    private boolean moved;
    private boolean longPressed;
    private MotionEvent downEvent;

    // the last tap, for double taps
    private long lastTapTime;
    private float lastTapX, lastTapY;
    private int lastTapFingers;

    private GestureData.GestureEvent gestureEvent;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            report(fingers >= 2 ? -13 : 23, downEvent, new GestureData.GestureEvent(downX, downY, lastX, lastY));
        }
    };

    public GestureController(Context context, View view) {
        this(context);
        view.setOnTouchListener(this);
    }

    /**
     * Without a view the owner passes the touch events to onTouch itself.
     */
    public GestureController(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDistance = touchSlop * 3;
    }

    public void setGestureAction(int gesture, GestureAction action) {
        actions.put(gesture, action);
    }

    public void setLongPressEnabled(boolean enabled, int duration) {
        longPressEnabled = enabled;
        longPressTimeout = duration;
    }

    public void setLongClickable(boolean longClickable) {
        longPressEnabled = longClickable;
    }

    /**
     * With default handling a left swipe that has no action goes back in the activity.
     */
    public void setDefaultHandling(boolean defaultHandling) {
        this.defaultHandling = defaultHandling;
    }

    /**
     * Whether the touch events are consumed; when not, the view also gets them.
     */
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        if (!enabled) {
            handler.removeCallbacks(longPressRunnable);
        }
    }

    /**
     * Turns the drag reports (22) on or off.
     */
    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    /**
     * Turns the move reports (25, 26) on or off.
     */
    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    /**
     * Says that the gesture is not enabled, naming it when it is one of the known gestures.
     */
    public static void announce(Context context, int gesture) {
        String name = "";
        for (Gestures g : Gestures.values()) {
            if (g.getId() == gesture) {
                name = g.getName(context);
                break;
            }
        }
        SpeakManager.getInstance().speak(name + context.getString(R.string.not_enabled));
    }

    /**
     * Runs the action registered for the gesture.
     */
    protected void onGesture(int type, MotionEvent event) {
        GestureAction action = actions.get(type);
        if (action != null) {
            action.onGesture(event, gestureEvent);
        } else if (defaultHandling && type == 3 && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    private void report(int type, MotionEvent event, GestureData.GestureEvent data) {
        gestureEvent = data;
        onGesture(type, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!gestureEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                downTime = event.getEventTime();
                secondPointerId = -1;
                fingers = 1;
                moved = false;
                longPressed = false;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                handler.removeCallbacks(longPressRunnable);
                if (longPressEnabled) {
                    handler.postDelayed(longPressRunnable, longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers = Math.max(fingers, event.getPointerCount());
                if (secondPointerId == -1) {
                    int index = event.getActionIndex();
                    secondPointerId = event.getPointerId(index);
                    secondDownX = event.getX(index);
                    secondDownY = event.getY(index);
                }
                // a long press is timed from the last finger put down
                handler.removeCallbacks(longPressRunnable);
                if (longPressEnabled && !moved && !longPressed) {
                    handler.postDelayed(longPressRunnable, longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(firstPointerId);
                float x = index >= 0 ? event.getX(index) : lastX;
                float y = index >= 0 ? event.getY(index) : lastY;
                if (!moved && (Math.hypot(x - downX, y - downY) > touchSlop || secondMoved(event))) {
                    moved = true;
                    handler.removeCallbacks(longPressRunnable);
                }
                GestureData.GestureEvent step = new GestureData.GestureEvent(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                if (longPressed) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    if (slideEnabled) {
                        report(26, event, step);
                    }
                } else if (fingers == 1) {
                    if (slideEnabled) {
                        report(25, event, step);
                    }
                    if (tapEnabled && moved) {
                        report(22, event, step);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                    lastX = event.getX(event.getActionIndex());
                    lastY = event.getY(event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                if (event.getPointerId(0) == firstPointerId) {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (!longPressed) {
                    detectGesture(event);
                }
                report(27, event, new GestureData.GestureEvent(downX, downY, lastX, lastY));
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                report(27, event, new GestureData.GestureEvent(downX, downY, lastX, lastY));
                break;
        }
        return interceptTouch;
    }

    private boolean secondMoved(MotionEvent event) {
        int index = secondPointerId == -1 ? -1 : event.findPointerIndex(secondPointerId);
        return index >= 0
                && Math.hypot(event.getX(index) - secondDownX, event.getY(index) - secondDownY) > touchSlop;
    }

    /**
     * Called on the last finger's lift: a tap when nothing moved, a swipe when the first finger
     * went far enough, quickly enough.
     */
    private void detectGesture(MotionEvent event) {
        GestureData.GestureEvent data = new GestureData.GestureEvent(downX, downY, lastX, lastY);
        boolean twoFingers = fingers >= 2;
        if (!moved) {
            long time = event.getEventTime();
            boolean doubleTap = time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()
                    && lastTapFingers == fingers
                    && Math.hypot(downX - lastTapX, downY - lastTapY) <= touchSlop * 4;
            if (doubleTap) {
                lastTapTime = 0;
                report(twoFingers ? -14 : 21, event, data);
            } else {
                lastTapTime = time;
                lastTapX = downX;
                lastTapY = downY;
                lastTapFingers = fingers;
                report(twoFingers ? -12 : 20, event, data);
            }
            return;
        }
        lastTapTime = 0;
        float dx = lastX - downX;
        float dy = lastY - downY;
        if (event.getEventTime() - downTime > SWIPE_MAX_TIME
                || Math.max(Math.abs(dx), Math.abs(dy)) < swipeDistance) {
            return;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            if (twoFingers) {
                report(dx > 0 ? -8 : -9, event, data);
            } else {
                report(dx > 0 ? 4 : 3, event, data);
            }
        } else {
            if (twoFingers) {
                report(dy < 0 ? -10 : -11, event, data);
            } else {
                report(dy < 0 ? 1 : 2, event, data);
            }
        }
    }
}
