/*
 * A ViewPager whose touch interception can be turned off at runtime, and which treats an
 * IllegalArgumentException thrown by the parent's interception as no interception.
 */
package com.elvator.phonepackage.mms;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager类，继承自Android原生的ViewPager，扩展了触摸拦截的功能。
 * 该类的主要功能是在需要时可以禁用ViewPager的触摸拦截行为。
 */
public class HackyViewPager extends ViewPager {

    // 标志位，用于控制是否拦截触摸事件
    private boolean interceptEnabled;

    // 构造方法，使用Context参数初始化
    public HackyViewPager(Context context) {
        super(context);
        interceptEnabled = true; // 默认启用触摸拦截
    }

    // 构造方法，使用Context和AttributeSet参数初始化
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        interceptEnabled = true; // 默认启用触摸拦截
    }

    /**
     * 重写onInterceptTouchEvent方法，控制是否拦截触摸事件。
     * 如果interceptEnabled为true，则调用父类的onInterceptTouchEvent进行触摸事件的拦截处理；
     * 如果为false，则不进行拦截。
     *
     * @param event MotionEvent对象，表示触摸事件
     * @return 如果拦截了事件返回true，否则返回false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because of short-circuit evaluation, the parent is not called at all while interception
        // is disabled, so the child views receive the whole gesture.
        try {
            // 如果interceptEnabled为true，则调用父类的onInterceptTouchEvent方法
            return interceptEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // 捕获并打印可能出现的异常，避免应用崩溃
            e.printStackTrace();
            // Returning false leaves the touch with the child views instead of letting the
            // exception escape from touch dispatch.
            return false;
        }
    }

    /**
     * 公共方法，允许外部控制触摸事件拦截的开关状态。
     * 可以通过该方法在运行时动态启用或禁用触摸拦截。
     *
     * @param value 如果为true，则启用触摸拦截，否则禁用触摸拦截
     */
    public void setTouchIntercept(boolean value) {
        // Takes effect at the next interception check; a drag the pager has already intercepted
        // keeps going to the pager.
        this.interceptEnabled = value;
    }
}
