/*
 * Watches touches on their way to the children and takes over the gesture once a vertical drag
 * qualifies. From then on onTouchEvent moves every child by the finger's offset and reports each
 * step. On release it either triggers the back action or animates the offset back to 0. mDragging
 * links the two methods: only the intercept sets it, and only release clears it.
 */
package com.lorvelix.bigbang.third.image.helper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Drag-to-close frame around a browsed image. Once a listener is set, a one-finger vertical drag
 * that the visible image cannot scroll itself moves the image with the finger and reports the
 * offset; released past a sixth of this view's height it closes the page (the activity's back
 * action), otherwise the image springs back.
 */
public class FingerDragHelper extends FrameLayout {

    public interface onAlphaChangedListener {
        void onTranslationYChanged(MotionEvent event, float translationY);
    }

    private onAlphaChangedListener mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mTranslationY;
    private boolean mDragging;

    public FingerDragHelper(Context context) {
        this(context, null);
    }

    public FingerDragHelper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerDragHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(onAlphaChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener nothing is intercepted, so the children get every touch.
        if (mListener == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay fixed while the children are translated.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Gestures with more than one finger stay with the children.
                if (ev.getPointerCount() > 1) return false;
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                // A downward finger (dy > 0) asks whether the image can still scroll up. With a
                // slop of 24, dy 30 and dx 10 start the drag only if it can't.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && !imageCanScroll(dy > 0 ? -1 : 1)) {
                    mDragging = true;
                    // Moving the start point here makes the offset begin at 0 rather than jump by
                    // the slop.
                    mDownY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setDragTranslation(event, event.getRawY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // On a 1200 px tall view the cut is 200 px, so a release at 250 in either
                // direction closes; a context that is not an Activity always springs back.
                if (Math.abs(mTranslationY) > getHeight() / 6f && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    springBack(event);
                }
                return true;
        }
        return true;
    }

    private boolean imageCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any visible child that can scroll that way blocks the drag.
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) return true;
        }
        return false;
    }

    private void setDragTranslation(MotionEvent event, float translationY) {
        mTranslationY = translationY;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translationY);
        }
        // The listener is never null here, since dragging starts only after the intercept has
        // checked it.
        mListener.onTranslationYChanged(event, translationY);
    }

    private void springBack(MotionEvent event) {
        // The event is copied because the original is recycled after dispatch, while the 200 ms
        // animation passes it on with every frame.
        final MotionEvent last = MotionEvent.obtain(event);
        ValueAnimator animator = ValueAnimator.ofFloat(mTranslationY, 0f).setDuration(200);
        animator.addUpdateListener(animation -> setDragTranslation(last, (float) animation.getAnimatedValue()));
        animator.start();
    }
}
