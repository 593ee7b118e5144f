/*
 * Turns raw touch events into click and long-press callbacks with press feedback from a
 * ViewClickEffect. ACTION_DOWN records the Y position and time, applies or schedules the pressed
 * effect, and schedules a long-press runnable at 500 ms. Vertical movement past touch slop,
 * ACTION_CANCEL or ACTION_UP removes both runnables and undoes the effect. ACTION_UP calls
 * onTouchClick only for a release within 500 ms, with no move, that is not a repeat on the same
 * view id within 500 ms. Gesture state lives in instance fields, one gesture at a time.
 */
package com.lorvelix.bigbang.ui.listener.touch;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OnClickEffectTouchListener implements View.OnTouchListener {

    private static final String TAG = OnClickEffectTouchListener.class.getSimpleName();
    /**
     * Serves as the long-press delay, the longest down-to-up time that still counts as a click,
     * and the minimum gap between clicks on the same view id.
     */
    public static final int LONG_PRESS_DEFAULT = 500;

    public static final int DELAY_EFFECT_DEFAULT = 20;

    /**
     * When above 0, the pressed effect is posted via mClickRunnable after this many milliseconds;
     * otherwise it is applied at once on down.
     */
    private int mEffectDelay;

    private ViewClickEffect mViewClickEffect = new DefaultClickEffect();

    private long downTime;
    /**
     * Time and id of the last delivered click, used to drop repeated clicks.
     */
    private long mViewClickTime;
    private int mViewId;
    /**
     * Only the Y coordinate is tracked, so horizontal movement never cancels a press.
     */
    private float downPos;
    /**
     * Set by the slop check and by removeCallBack; blocks both runnables and the click.
     */
    private boolean isMove = false;
    /**
     * View from the latest ACTION_DOWN; the runnables and removeCallBack act on it.
     */
    private View mView;


    public OnClickEffectTouchListener() {
        mEffectDelay = 0;
    }

    /**
     * @param delay delay>0 表示延迟显示点击效果，单位毫秒
     */
    public OnClickEffectTouchListener(int delay) {
        mEffectDelay = delay;
    }

    public OnClickEffectTouchListener(ViewClickEffect clickEffect) {
        mViewClickEffect = clickEffect;
        mEffectDelay = 0;
    }

    public OnClickEffectTouchListener(ViewClickEffect clickEffect, int delay) {
        mViewClickEffect = clickEffect;
        mEffectDelay = delay;
    }

    public abstract void onTouchClick(View view);

    /**
     * No-op by default; called from mLongClickRunnable 500 ms after down if no move occurred.
     */
    public void onTouchLongClick(View view) {
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Touches are ignored and not consumed when the view has no context or its activity is
        // finishing.
        if (v == null || (v.getContext() == null) || ((v.getContext() instanceof Activity && ((Activity) v.getContext()).isFinishing()))) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mView = v;
                downPos = event.getY();
                downTime = SystemClock.uptimeMillis();
                isMove = false;
                if (mEffectDelay > 0) {
                    v.postDelayed(mClickRunnable, mEffectDelay);
                } else {
                    mViewClickEffect.onPressedEffect(v);
                }
                v.postDelayed(mLongClickRunnable, LONG_PRESS_DEFAULT);
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares only vertical travel with the scaled touch slop: with a slop of 8 px,
                // moving from y=100 to y=109 counts as a move.
                if (Math.abs(event.getY() - downPos) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    isMove = true;
                    if (mViewClickEffect.isPressed()) {
                        mViewClickEffect.onUnPressedEffect(v);
                    }
                    removeCallBack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallBack();
                break;
            case MotionEvent.ACTION_UP:
                // Captured before removeCallBack, because that method sets isMove to true and
                // reading it afterwards would block every click.
                boolean moved = isMove;
                removeCallBack();
                int viewId = v.getId();
                // Example: down at 1000 ms and up at 1300 ms passes the 1500 ms limit; the click
                // is then delivered unless the same view id last clicked after 800 ms.
                long clickTime = SystemClock.uptimeMillis();
                //防止重复点击，出现onClick调用两次的问题；按下超过500毫秒视为长按，不触发点击
                if ((viewId != mViewId || mViewClickTime < clickTime - LONG_PRESS_DEFAULT)
                        && clickTime < downTime + LONG_PRESS_DEFAULT && !moved) {
                    mViewId = viewId;
                    mViewClickTime = clickTime;
                    onTouchClick(v);
                }
                break;
        }
        // Consuming every event keeps the view's own onTouchEvent, and so its OnClickListener,
        // from seeing the gesture.
        return true;
    }

    /**
     * Does nothing before any down. Otherwise it sets isMove so a runnable that still runs skips
     * its work, undoes the effect and removes both pending runnables.
     */
    private void removeCallBack() {
        if (mView == null) {
            return;
        }
        isMove = true;
        mViewClickEffect.onUnPressedEffect(mView);
        mView.removeCallbacks(mClickRunnable);
        mView.removeCallbacks(mLongClickRunnable);
    }

    /**
     * Applies the delayed pressed effect unless the gesture has already moved.
     */
    private Runnable mClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMove) {
                mViewClickEffect.onPressedEffect(mView);
            }
        }
    };


    /**
     * Fires 500 ms after down if not moved, reapplying the pressed effect before the long-click
     * callback.
     */
    private Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMove) {
                mViewClickEffect.onPressedEffect(mView);
                onTouchLongClick(mView);
            }
        }
    };
}
