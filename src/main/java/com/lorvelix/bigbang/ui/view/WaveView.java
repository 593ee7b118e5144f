/*
 * Draws concentric rings centred in the view, each growing by a fixed step per frame and fading
 * from full opacity toward zero as its radius nears the maximum. start() seeds one circle and
 * schedules a redraw. Each onDraw advances every circle, drops those that have reached the maximum
 * radius, and adds a new one once the newest circle's alpha falls to the birth threshold. Frames
 * keep rescheduling themselves until stop() clears the running flag or the list empties, while
 * stopDelay() lets existing rings finish without new ones being born.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorvelix.log.CommonLogger;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {
    private static final String TAG = "IMLogic#" + WaveView.class.getSimpleName();

    private static final int CIRCLE_COUNT_MAX = 2;

    /**
     * 绘制圆的最大圆的半径
     */
    private float mMaxRadius;

    /**
     * Once setMaxRadius has been called, onSizeChanged no longer overwrites the radius from the
     * view size.
     */
    private boolean mMaxRadiusSet;
    /**
     * 未设置mMaxRadius时起作用，最大半径=min(width,height)*maxRadiusRate/2
     */
    private float mMaxRadiusRate = 0.85f;

    /**
     * Delay in milliseconds between scheduled frames, and also the minimum gap onDraw enforces
     * between two draws.
     */
    private int mSpeed = 25;

    /**
     * 初始半径
     */
    private float mInitialRadius;

    private Paint mPaint;
    private Interpolator mInterpolator = new LinearInterpolator();
    private List<Circle> mCircleList = new ArrayList<>();

    /**
     * These flags are set from the public start, stop and stopDelay methods and read in onDraw,
     * which may run on a different thread.
     */
    private volatile boolean mIsRunning;
    private volatile boolean mStopDelay = false;

    /**
     * Radius growth per frame; each Circle copies it when created, so changing it only affects
     * circles created afterwards.
     */
    private float mDrawStep = 2;

    /**
     * Fraction of 255: with the default 0.4, a new ring is born once the newest ring's alpha is at
     * or below 102.
     */
    private float mBirthAlpha;

    private volatile boolean mAddNew = true;

    private long mLastDrawTime = System.currentTimeMillis();


    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);
        mBirthAlpha = 0.4f;
    }


    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setWaveWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // Example: a 400x300 view with rate 0.85 gives 300 * 0.85 / 2 = 127.5.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        mMaxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void start() {
        if(Looper.getMainLooper() == Looper.myLooper()){
            CommonLogger.i(TAG, "error call start at main thread");
        }
        CommonLogger.i(TAG, "start isRunning=" + mIsRunning+", circle size="+mCircleList.size());
        // Calling start while already running keeps the current circles and only schedules another
        // frame.
        if (!mIsRunning) {
            mIsRunning = true;
            mStopDelay = false;
            mAddNew = true;
            mCircleList.clear();
            Circle circle = new Circle();
            mCircleList.add(circle);
        }

        postInvalidateDelayed(mSpeed);
    }

    public void stop() {
        mIsRunning = false;
    }

    /**
     * 延迟停止，让当前的水波纹环完成后停止
     */
    public void stopDelay() {
        mStopDelay = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!mIsRunning){
            return;
        }
        long now = System.currentTimeMillis();
        // Skips frames that arrive sooner than mSpeed, for example from extra invalidations, so
        // rings do not grow faster than intended.
        if (now - mLastDrawTime < mSpeed) {
            CommonLogger.i(TAG, "onDraw draw too quickly");
            return;
        }
        mLastDrawTime = now;
        for (int i = 0; i < mCircleList.size(); i++) {
            Circle circle = mCircleList.get(i);
            if (circle.getRadius() < mMaxRadius) {//circle 会逐渐变大，直到大于最大半径
                mPaint.setAlpha((int) (circle.getAlpha()));
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circle.getRadius(), mPaint);
                circle.nextRadius();
                circle.nextAlpha();
                // Only the newest circle decides whether to spawn, so rings appear one at a time,
                // spaced by how far that ring has faded.
                if (i == mCircleList.size() - 1 && mAddNew) {//初始化新的水波纹
                    newCircle(circle);
                }
            } else {
                // After stopDelay, the first ring to reach the maximum radius blocks further
                // births, and the remaining rings expand until they are removed.
                if (mStopDelay) {
                    mAddNew = false;
                }
                mCircleList.remove(i);
                // Steps back so that the element shifted into index i is not skipped.
                i--;
                if (mCircleList.size() == 0) {
                    CommonLogger.i(TAG, "onDraw stop running");
                    // The frame posted below still arrives, but that onDraw returns at the running
                    // check without posting another.
                    mIsRunning = false;
                }
            }
        }
        postInvalidateDelayed(mSpeed);
    }

    public void setInitialRadius(float initialRadius) {
        mInitialRadius = initialRadius;
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }


    private class Circle {

        public Circle() {
            this.mRadiusStep = mDrawStep;
            this.mRadius = mInitialRadius;
            this.mAlpha = 255f;
        }

        private float mRadius;
        private float mAlpha;
        private float mRadiusStep;

        public float getRadius() {
            return mRadius;
        }

        public Circle setRadius(float radius) {
            mRadius = radius;
            return this;
        }

        public float getAlpha() {
            return mAlpha;
        }

        public Circle setAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        public void nextAlpha() {
            // Alpha falls linearly with the radius already advanced by nextRadius: with initial 0,
            // max 100 and radius 40, it is (1 - 0.4) * 255 = 153, truncated to an int.
            mAlpha = (int) ((1 - (mRadius - mInitialRadius) / (mMaxRadius - mInitialRadius)) * 255);
            if (mAlpha < 0) {
                mAlpha = 0f;
            }
        }

        public void nextRadius() {
            mRadius += mRadiusStep;
        }

        public void reset() {
            mAlpha = 255f;
            mRadius = mInitialRadius;

        }
    }


    public void setBirthAlpha(float birthAlpha) {
        mBirthAlpha = birthAlpha;
    }

    public void setDrawStep(float drawStep) {
        mDrawStep = drawStep;
    }

    /**
     * 初始化最新的水波纹
     *
     * @param currentCircle 当前最新的水波纹，其alpha降到mBirthAlpha*255以下时才添加新的
     */
    private void newCircle(Circle currentCircle) {
        // The newest ring must fade to the threshold first, so a new ring is not added on every
        // frame.
        if (currentCircle.getAlpha() > mBirthAlpha * 255f) {
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
    }


    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }
}
