/*
 * LinearLayout that intercepts every touch event, so touches go to this layout itself and never
 * reach its child views.
 */
package com.elvator.phonepackage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MainLayout extends LinearLayout {
    public MainLayout(Context ctx) { super(ctx); }
    public MainLayout(Context ctx, AttributeSet as) { super(ctx, as); }
    @Override public boolean onInterceptTouchEvent(MotionEvent ev){ return true; } // 拦截全部触摸事件
}
