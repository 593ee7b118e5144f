/*
 * Shows a draggable view inside an activity's content FrameLayout and keeps it there as activities
 * start. Builder gathers the settings, inflating a layout if no view was given. The constructor
 * sets the layout params, attaches the touch listener, creates a LifecycleProcessor and passes
 * itself to FloatViewManager. show() sets mContainer and adds the view. Each later activity start
 * re-parents the view to that activity's root if the verifier accepts it. Touch events drag the
 * view, and on release it animates according to the move type. destroy() stops the lifecycle
 * callbacks and removes the view on a posted runnable.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.SystemTool;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class SimpleFloatView implements IFloatView {

    private static final String TAG = "IMLogic#" + SimpleFloatView.class.getSimpleName();

    private static final String PROPERTY_X = "x";
    private static final String PROPERTY_Y = "y";

    /**
     * Only the application context is kept, so this object does not hold the building activity;
     * that activity is used only for the touch slop and for inflating.
     */
    private Context mAppContext;
    /**
     * The content root that currently holds the view; dragging and the edge slide do nothing while
     * it is null.
     */
    private FrameLayout mContainer;
    private String mContainerActivityName;
    private View mContentView;

    private int mMoveType;

    private float mSlideLeftMargin;
    private float mSlideRightMargin;
    private float mOffsetX;
    private float mOffsetY;

    private long mDuration;
    private TimeInterpolator mDecelerateInterpolator;

    /**
     * Raw screen position of the last ACTION_DOWN, used only to measure total travel against mSlop
     * on release.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Raw position of the previous touch event; each move applies the difference from it, not from
     * the down point.
     */
    private float mCurX;
    private float mCurY;

    private int mStatusBarHeight;
    private int mNavigationBarHeight;

    private ValueAnimator mAnimator;

    private IFloatingVerifier mVerifier;
    private int mSlop;

    /**
     * Also the listener's return value: false on down and move lets the view's own touch handling
     * run, and true on up consumes the release so no click follows a drag.
     */
    private boolean mClick = false;

    private LifecycleProcessor mLifeCycleProcessor;

    /**
     * Start events move the view into the newly started activity; stop events only log.
     */
    private final ILifecycleListener mLifecycleListener = new ILifecycleListener() {
        @Override
        public void onActivityStart(Activity activity) {
            onAttach(activity);
        }

        @Override
        public void onActivityStop(Activity activity) {
            onDetach(activity);
        }
    };

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mClick = false;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mCurX = event.getRawX();
                    mCurY = event.getRawY();
                    // Cancelling here stops a running slide so it does not keep calling setX under
                    // the finger.
                    cancelAnimator();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Runs before mCurX/mCurY are updated, because updateViewPosition reads the
                    // previous position to get the delta.
                    updateViewPosition(event);
                    mCurX = event.getRawX();
                    mCurY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // true when the finger moved beyond the touch slop, so the event is consumed and no click fires
                    mClick = Math.abs(event.getRawX() - mDownX) > mSlop || Math.abs(event.getRawY() - mDownY) > mSlop;
                    handleActionUp(v);
                    break;
            }

            return mClick;
        }

    };

    private SimpleFloatView() {
    }

    private SimpleFloatView(Builder builder) {
        mAppContext = builder.mActivity.getApplicationContext();

        mContentView = builder.mContentView;

        mMoveType = builder.mMoveType;
        mSlideLeftMargin = builder.mSlideLeftMargin;
        mSlideRightMargin = builder.mSlideRightMargin;

        mOffsetX = builder.xOffset;
        mOffsetY = builder.yOffset;

        mDecelerateInterpolator = builder.mInterpolator;
        mDuration = builder.mDuration;

        mVerifier = builder.mVerifier;

        android.view.ViewConfiguration configuration = android.view.ViewConfiguration.get(builder.mActivity);
        mSlop = configuration.getScaledTouchSlop();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = builder.mViewWidth;
        params.height = builder.mViewHeight;
        params.gravity = builder.gravity;
        if (builder.gravity == Gravity.LEFT) {
            params.leftMargin = builder.xOffset;
        } else if (builder.gravity == Gravity.RIGHT) {
            params.rightMargin = builder.xOffset;
        }

        params.topMargin = builder.yOffset;

        mContentView.setLayoutParams(params);
        // Because the view is clickable, its own onTouchEvent claims the gesture even though the
        // listener returns false on ACTION_DOWN, so MOVE and UP events keep arriving.
        mContentView.setClickable(true);

        mLifeCycleProcessor = new LifecycleProcessor(mAppContext, mLifecycleListener);

        mStatusBarHeight = SystemTool.getStatusBarHeight(mAppContext);
        mNavigationBarHeight = SystemTool.getNavigationBarHeight(mAppContext);

        initTouchEvent();

        // With the default gravity TOP|START, neither branch above matches, so xOffset sets no
        // margin; yOffset is always used as the top margin.
        FloatViewManager.getInstance().setView(this);
    }

    private void initTouchEvent() {
        // move type 1 keeps the view fixed
        if (mMoveType != 1) {
            mContentView.setOnTouchListener(mTouchListener);
        }
    }

    private void updateViewPosition(MotionEvent event) {
        if (mContainer == null) {
            return;
        }
        float curX = mContentView.getX();
        // Example: view at x 50, previous raw x 100, event raw x 130 gives newX 80. X has no
        // clamp, so the view can be dragged partly off screen.
        float newX = curX + event.getRawX() - mCurX;
        mContentView.setX(newX);

        float curY = mContentView.getY();
        float newY = curY + event.getRawY() - mCurY;
        if (newY < 0) {
            newY = 0;
        }

        // The bound applies to the view's top edge. Example: container 1920, navigation bar 126
        // and status bar 72 give a maxEndY of 1722.
        float maxEndY = mContainer.getHeight() - mNavigationBarHeight - mStatusBarHeight;
        if (newY > maxEndY) {
            newY = maxEndY;
        }

        mContentView.setY(newY);
    }

    private void handleActionUp(View view) {
        switch (mMoveType) {
            // slide to the nearer horizontal edge
            case 3:
                if (mContainer == null) {
                    return;
                }
                int startPos = (int) mContentView.getX();
                int endPos;
                // Compares the view's centre with the container's midpoint. Example: container
                // 1080, view 100 wide at x 600 gives 1300 > 1080, so the view slides to 1080 - 100
                // - mSlideRightMargin. At x 400 it gives 900, so the view slides to
                // mSlideLeftMargin.
                if (startPos * 2 + view.getWidth() > mContainer.getWidth()) {
                    endPos = (int) (mContainer.getWidth() - view.getWidth() - mSlideRightMargin);
                } else {
                    endPos = (int) mSlideLeftMargin;
                }

                // ofInt is called with no target, so it only produces values, and the update
                // listener applies each one with setX.
                mAnimator = ObjectAnimator.ofInt(startPos, endPos);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int x = (int) valueAnimator.getAnimatedValue();
                        mContentView.setX(x);
                    }
                });

                startAnimator();
                break;

            // return to the initial offset
            case 4:

                // The holder names are read back by name in the listener below. The end point is
                // mOffsetX/mOffsetY used as absolute coordinates, not as the margins they set in
                // the constructor.
                mAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofInt(PROPERTY_X, (int) mContentView.getX(), (int) mOffsetX),
                        PropertyValuesHolder.ofInt(PROPERTY_Y, (int) mContentView.getY(), (int) mOffsetY));

                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int x = (int) valueAnimator.getAnimatedValue(PROPERTY_X);
                        int y = (int) valueAnimator.getAnimatedValue(PROPERTY_Y);
                        mContentView.setX(x);
                        mContentView.setY(y);
                    }
                });
                startAnimator();
                break;

            default:
                break;
        }
    }

    private void startAnimator() {
        // Created once and kept in the field, so later animations reuse it.
        if (mDecelerateInterpolator == null) {
            mDecelerateInterpolator = new DecelerateInterpolator();
        }
        mAnimator.setInterpolator(mDecelerateInterpolator);

        // Cancelling also ends the animator, so this runs after both a cancel and a normal finish.
        // Nulling mAnimator then makes cancelAnimator a no-op until the next release.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator.removeAllUpdateListeners();
                mAnimator.removeAllListeners();
                mAnimator = null;
            }
        });

        mAnimator
                .setDuration(mDuration)
                .start();
    }

    private void cancelAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    @Override
    public void show(Activity activity) {
        CommonLogger.i(TAG, "show mContainer=" + mContainer + ", mContentView=" + mContentView);
        // If the activity's root cannot be found, mContainer becomes null and addViewToWindow
        // below returns without adding anything.
        mContainer = getActivityRoot(activity);
        mContainerActivityName = activity.getClass().getSimpleName();
        addViewToWindow(mContentView);
    }

    @Override
    public void setVerifier(IFloatingVerifier verifier) {
        CommonLogger.i(TAG, "setVerifier mContainer=" + mContainer + ", mContentView=" + mContentView + ", verifier=" + verifier);
        mVerifier = verifier;
    }

    @Override
    public void hide() {
        CommonLogger.i(TAG, "hide mContainer=" + mContainer + ", mContentView=" + mContentView);
        if (mContentView == null) {
            return;
        }

        // The view stays attached to its parent; only onAttach or show brings it back into a
        // container, and neither resets its visibility.
        mContentView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mContentView, View.GONE);
    }

    @Override
    public void destroy() {
        CommonLogger.i(TAG, "destroy1 mContainer=" + mContainer + ", mContentView=" + mContentView);
        // After destroy's posted runnable has run, mContentView is null, so a repeat call returns
        // here.
        if (mContentView == null) {
            return;
        }
        Context appCtx = mContentView.getContext().getApplicationContext();
        // Stopping the lifecycle callbacks first keeps onAttach from re-adding the view after it
        // has been removed.
        mLifeCycleProcessor.destroy(appCtx);

        cancelAnimator();

        // The removal is queued on the view's message queue rather than done at once, so the view
        // leaves its parent on a later UI-thread pass.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                CommonLogger.i(TAG, "destroy2  mContainer=" + mContainer + ", mContentView=" + mContentView);
                removeFromParent(mContentView);
                mContentView = null;
            }
        });
    }

    @Override
    public View getView() {
        return mContentView;
    }

    /**
     * Called on every activity start, so the single view follows whichever activity most recently
     * started and passed the checks below.
     */
    private void onAttach(Activity attachActivity) {
        FrameLayout container = getActivityRoot(attachActivity);
        CommonLogger.i(TAG, "onAttach container activity=" + mContainerActivityName + ", mContainer=" + mContainer + ", mContentView=" + mContentView
                + ", attachActivity=" + attachActivity.getClass().getSimpleName() + ", container=" + container);

        if (container == null || mContentView == null) {
            return;
        }

        // With no verifier set, isValid is false, so the view is never moved to another activity
        // and stays where show() put it.
        if (!isValid(container)) {
            return;
        }

        if (mContentView.getParent() == container) {
            //已经添加了，不需要展示
            return;
        }

        // mContainer changes only after all checks pass, so a rejected activity leaves the old
        // container in place for dragging and sliding.
        mContainer = container;
        mContainerActivityName = attachActivity.getClass().getSimpleName();
        addViewToWindow(mContentView);
    }

    private void onDetach(Activity detachActivity) {
        // Nothing is removed here; the view stays in the stopped activity's root until another
        // accepted activity starts.
        CommonLogger.e(TAG, "onDetach container activity=" + mContainerActivityName + ", mContainer=" + mContainer + ", mContentView=" + mContentView
                + ", detachActivity=" + detachActivity.getClass().getSimpleName());
    }

    private boolean isValid(ViewGroup container) {
        return mVerifier != null && mVerifier.isValid(container);
    }

    private void addViewToWindow(View view) {
        CommonLogger.i(TAG, "addViewToWindow mContainer=" + mContainer + ", view=" + view);

        if (mContainer == null || view == null) {
            return;
        }

        // A View can have only one parent and addView rejects a child that already has one, so the
        // view is first taken out of its old container.
        removeFromParent(view);
        mContainer.addView(view);
    }

    private void removeFromParent(View removeView) {
        if (removeView != null && removeView.getParent() instanceof ViewGroup) {
            CommonLogger.e(TAG, "removeViewFromParent mContainer=" + mContainer + ", mContentView=" + mContentView + ", removeView=" + removeView);

            ((ViewGroup) removeView.getParent()).removeView(removeView);
        }
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            // android.R.id.content is the frame that holds the activity's content views. A missing
            // window or a failed cast is caught and reported as null.
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults: move type 3 (edge slide), gravity TOP|START, both sizes WRAP_CONTENT, duration 300
     * ms and no interpolator, which startAnimator later replaces with a DecelerateInterpolator.
     */
    public static class Builder {
        private Activity mActivity;
        private View mContentView;
        /**
         * Used only when no content view is set; 0 means not set.
         */
        private int mLayoutId;
        private int mViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        private int mMoveType = 3;
        private int gravity = Gravity.TOP | Gravity.START;
        private int xOffset;
        private int yOffset;

        private int mSlideLeftMargin;
        private int mSlideRightMargin;

        private long mDuration = 300;
        private TimeInterpolator mInterpolator;

        private IFloatingVerifier mVerifier;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder setViewWidth(int viewWidth) {
            mViewWidth = viewWidth;
            return this;
        }

        public Builder setViewHeight(int viewHeight) {
            mViewHeight = viewHeight;
            return this;
        }

        public Builder setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        /**
         * Sets all three values together; setxOffset and setyOffset change one offset and keep the
         * gravity.
         */
        public Builder setGravity(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;

            return this;
        }

        public Builder setxOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder setyOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder setSlideLeftMargin(int slideLeftMargin) {
            mSlideLeftMargin = slideLeftMargin;
            return this;
        }

        public Builder setSlideRightMargin(int slideRightMargin) {
            mSlideRightMargin = slideRightMargin;
            return this;
        }

        /**
         * Sets the move type and both slide margins in one call; the margins are used only by move
         * type 3.
         */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            mMoveType = moveType;
            mSlideLeftMargin = slideLeftMargin;
            mSlideRightMargin = slideRightMargin;

            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            mDuration = duration;
            mInterpolator = interpolator;

            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder setVerifier(IFloatingVerifier verifier) {
            mVerifier = verifier;
            return this;
        }

        /**
         * If both a view and a layout id are set, the view wins and the layout is never inflated.
         */
        public SimpleFloatView build() {
            if (mContentView == null && mLayoutId == 0) {
                throw new IllegalArgumentException("View has not been set!");
            }

            if (mContentView == null) {
                // Inflated with a null parent, so no layout params come from the layout; the
                // constructor gives the view its own.
                mContentView = View.inflate(mActivity, mLayoutId, null);
            }

            return new SimpleFloatView(this);
        }
    }
}
