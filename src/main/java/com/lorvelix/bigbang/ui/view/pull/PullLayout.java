/*
 * FrameLayout that lets the user pull down to stretch a header view and springs it back on
 * release. setHeader stores the header and posts a task that records its laid-out size; until that
 * has run and the ready listener returns true, both touch methods fall through to the FrameLayout
 * defaults. onInterceptTouchEvent records the press point and takes over the gesture when movement
 * is mostly downward. onTouchEvent then passes the scaled pull distance to changeHeader, and
 * resetHeader animates back on release or cancel. Both go through PullAnimatorUtil with the
 * recorded base size and the configured cap.
 */
package com.lorvelix.bigbang.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class PullLayout extends FrameLayout implements PullListener {
    private boolean isEnable = true;
    private boolean isUpScroll = true;
    private int mHeaderHeight = 0;
    private int mHeaderWidth = 0;
    /**
     * Factor applied to finger movement: a 100 px drag passes 150 to changeHeader.
     */
    private float mPullMultiple = 1.5f;
    /**
     * Default cap of half the screen width; field initialisers run after the superclass
     * constructor, so getContext is usable here.
     */
    private int mMaxPullHeight = getScreenWidth() / 2;
    private View mHeaderView;

    /**
     * Press position; pull distances and drag direction are measured from it.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * Set when interception claims a downward drag; it decides whether onTouchEvent stretches the
     * header and whether release resets it.
     */
    private boolean mIsStartDragged;
    private OnReadyPullListener mListener;
    /**
     * Stays false until the task posted by setHeader has read the header's size.
     */
    private boolean mHeaderSizeReady;


    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHeaderSizeReady = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        if (!isHeaderReady()) {
            return super.onInterceptTouchEvent(ev);
        }

        //判断是否准备好，不接受子View的点击事件
        if (!isReady()) {
            return super.onInterceptTouchEvent(ev);
        }

        //判断拦截机制
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsStartDragged = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialY;
                float dx = ev.getX() - mInitialX;
                // Mostly-downward test: dy 30 and dx 10 give a ratio of 3 and intercept; with dx 0
                // the float division yields Infinity, which also passes.
                if (dy > 0 && (dy / Math.abs(dx) > 2)) {
                    mIsStartDragged = true;
                    return true;
                }
                // When upward scrolling is turned off, upward drags are also taken from the
                // children, but mIsStartDragged stays false, so the header is not stretched for
                // them.
                if (dy < 0 && !isUpScroll) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return super.onTouchEvent(ev);
        }
        if (!isHeaderReady()) {
            return super.onTouchEvent(ev);
        }

        //判断是否准备好，不接受子View的点击事件
        if (!isReady()) {
            return super.onTouchEvent(ev);
        }
        //处理操作
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsStartDragged) {
                    //改变mHeaderView的宽和高，模拟弹框的动效
                    float distance = ev.getY() - mInitialY;
                    // If the finger moves back above the press point the distance is negative, and
                    // pullAnimator then keeps the base height.
                    changeHeader((int) (distance * mPullMultiple));
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsStartDragged) {
                    //恢复
                    resetHeader();
                    // The release is consumed only when a drag was started here; otherwise it
                    // falls through to the default handling.
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean isReady() {
        return mListener != null && mListener.isReady();
    }

    @Override
    public boolean isHeaderReady() {
        return (mHeaderView != null) && mHeaderSizeReady;
    }

    @Override
    public void changeHeader(int distance) {
        PullAnimatorUtil.pullAnimator(mHeaderView, mHeaderHeight, mHeaderWidth, distance, mMaxPullHeight);
    }

    @Override
    public void resetHeader() {
        PullAnimatorUtil.resetAnimator(mHeaderView, mHeaderHeight, mHeaderWidth);
    }

    public PullLayout setEnable(boolean enable) {
        isEnable = enable;
        return this;
    }

    public PullLayout setHeader(View headerView) {
        mHeaderView = headerView;
        // The size is read in a posted task because width and height are zero until the header has
        // been laid out; until it runs isHeaderReady is false.
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = mHeaderView.getHeight();
                mHeaderWidth = mHeaderView.getWidth();
                mHeaderSizeReady = true;
            }
        });
        return this;
    }

    public PullLayout setMaxPullHeight(int maxPullHeight) {
        mMaxPullHeight = maxPullHeight;
        return this;
    }

    /**
     * Sets the distance multiplier mPullMultiple, not a cap; the cap is set by setMaxPullHeight.
     */
    public void setMaxMultiple(float maxPullMultiple) {
        mPullMultiple = maxPullMultiple;
    }

    public void setUpScroll(boolean upScroll) {
        isUpScroll = upScroll;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        // Fallback width when no window manager is available, making the default cap 150 px.
        return 300;
    }

    public PullLayout setReadyListener(OnReadyPullListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Supplied by the host through setReadyListener; while it returns false or is unset, touches
     * are not intercepted.
     */
    public interface OnReadyPullListener {

        //判断是否准备好
        boolean isReady();
    }
}
