package com.elvator.phonepackage;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * 将悬停事件转换为鼠标来源的按下/移动/抬起事件，
 * 通过反射设置事件的 source 和 downTime 属性。
 */
public class MotionEventSourceHelper {

    // MotionEvent 类对象，用于反射访问隐藏 API。
    private static final Class<?> motionEventClass = MotionEvent.class;

    // 反射获取 MotionEvent.setSource(int)，用于重设事件来源。
    private static final Method setSourceMethod;

    // 反射获取 MotionEvent.setDownTime(long)，用于重设事件按下时间。
    private static final Method setDownTimeMethod;

    /** 用于记录上一次接收到 HOVER_ENTER 时的时间，作为替代的 downTime。 */
    private static long lastDownTime;

    static {
        // 初始化反射方法引用。
        ReflectionUtils.findMethod(motionEventClass, "getSource");
        // A lookup that fails leaves the field to whatever findMethod returns; the setters then go
        // through invokeOrDefault.
        setSourceMethod = ReflectionUtils.findMethod(motionEventClass, "setSource", int.class);
        setDownTimeMethod = ReflectionUtils.findMethod(motionEventClass, "setDownTime", long.class);
        lastDownTime = 0;
    }

    /**
     * 将一个 HOVER 事件转换为对应的按下/移动/抬起事件。
     * 设置其 source 为 SOURCE_MOUSE，并通过 downTime 关联同一事件序列。
     *
     * @param event 原始 HOVER 事件。
     * @return      转换后的 MotionEvent。
     */
    public static MotionEvent convertHoverEvent(MotionEvent event) {
        // 获取该事件的副本用于修改。
        MotionEvent newEvent = MotionEvent.obtain(event);

        // 默认沿用上一次 HOVER_ENTER 时记录的 downTime。
        long downTime = MotionEventSourceHelper.lastDownTime;

        // 根据事件类型设置动作与 downTime。
        switch(newEvent.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // 转换为 ACTION_DOWN，并记录当前时间作为新的 downTime。
                newEvent.setAction(MotionEvent.ACTION_DOWN);
                // A new downTime per enter makes each hover sequence, from enter to exit, read as
                // one gesture.
                downTime = SystemClock.uptimeMillis();
                MotionEventSourceHelper.lastDownTime = downTime;
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                // 转换为 ACTION_MOVE。
                newEvent.setAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // 转换为 ACTION_UP，并清空 lastDownTime。
                newEvent.setAction(MotionEvent.ACTION_UP);
                // Exit still uses the saved downTime set above before the reset, so the UP pairs
                // with its DOWN.
                MotionEventSourceHelper.lastDownTime = 0;
                break;
            default:
                // 其他事件使用其自身的 downTime。
                downTime = newEvent.getDownTime();
                break;
        }

        // 设置事件来源为鼠标。
        setEventSource(newEvent, InputDevice.SOURCE_MOUSE);
        // 设置 downTime，确保事件链正确关联。
        setEventDownTime(newEvent, downTime);

        // 返回转换后的事件对象。
        return newEvent;
    }

    /**
     * 使用反射设置事件的 source 属性。
     *
     * @param event  要修改的事件。
     * @param source 来源值，如 SOURCE_MOUSE。
     */
    public static void setEventSource(MotionEvent event, int source) {
        ReflectionUtils.invokeOrDefault(event, null, MotionEventSourceHelper.setSourceMethod, Integer.valueOf(source));
    }

    /**
     * 使用反射设置事件的 downTime 属性。
     *
     * @param event    要修改的事件。
     * @param downTime 新的按下时间，用于构造事件链。
     */
    public static void setEventDownTime(MotionEvent event, long downTime) {
        ReflectionUtils.invokeOrDefault(event, null, MotionEventSourceHelper.setDownTimeMethod, Long.valueOf(downTime));
    }
}
