/*
 * Scroll container that never intercepts touches from its children; its constructors only pass
 * their arguments to NestedScrollView.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * 不拦截触摸事件，交给子 View 处理
 */
public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves a gesture that starts on a child with that child, even once it
        // turns into a drag.
        return false;
    }

}
