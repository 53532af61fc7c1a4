package com.elvator.common;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.elvator.phonepackage.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * Rewrites hover events as touch events through reflective MotionEvent setters.
 */
public class TouchEventHelper {
    private static final Class<?> motionEventClass = MotionEvent.class;

    static {
        // looked up once; the result is not kept
        ReflectionUtils.findMethod(motionEventClass, "getSource");
    }

    /**
     * If a setter is not found, the matching helper below relies on ReflectionUtils with a null
     * method.
     */
    private static final Method setSourceMethod = ReflectionUtils.findMethod(motionEventClass, "setSource", int.class);
    private static final Method setDownTimeMethod = ReflectionUtils.findMethod(motionEventClass, "setDownTime", long.class);

    /**
     * Down time shared across calls so that MOVE and UP reuse the time set at the last
     * HOVER_ENTER; 0 when no hover is active.
     */
    private static long lastDownTime = 0L;

    // Turns a hover event into the matching touch event, marked as coming from a mouse.
    public static MotionEvent adjustEvent(MotionEvent event) {
        // Works on a copy so the caller's event is left unchanged; the caller owns the returned
        // event and must recycle it.
        event = MotionEvent.obtain(event);
        long downTime = lastDownTime;
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                event.setAction(MotionEvent.ACTION_DOWN);
                lastDownTime = SystemClock.uptimeMillis();
                downTime = lastDownTime;
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                event.setAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                event.setAction(MotionEvent.ACTION_UP);
                // Cleared on exit, so a MOVE without a prior ENTER gets down time 0.
                lastDownTime = 0L;
                break;
            default:
                // Non-hover events keep their own down time instead of the shared hover one.
                downTime = event.getDownTime();
                break;
        }
        setEventSource(event, InputDevice.SOURCE_MOUSE);
        setEventDownTime(event, downTime);
        return event;
    }

    public static void setEventSource(MotionEvent event, int source) {
        ReflectionUtils.invokeOrDefault(event, null, setSourceMethod, source);
    }

    public static void setEventDownTime(MotionEvent event, long downTime) {
        ReflectionUtils.invokeOrDefault(event, null, setDownTimeMethod, downTime);
    }
}
