/*
 * Reuses one Runnable posted on the view itself: startAnim shows frame 0 and posts it, and each
 * run advances mIndex and posts itself again. Every stop path clears mRunning and removes the
 * pending post, and mRunning also makes a run that still fires after stopping do nothing.
 * Detaching stops playback, and attaching restarts only a looping list.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Plays a list of drawable frames, one every interval milliseconds. A looping list (the default)
 * starts by itself while the view is attached; a one-shot list plays only on startAnim and stops
 * on its last frame.
 */
public class FrameAnimView extends AppCompatImageView {

    private int[] mResIds;
    private int mInterval = 50;
    private int mIndex;
    private boolean mShotone;
    private boolean mRunning;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public FrameAnimView(Context context) {
        super(context);
    }

    public FrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null list stops the animation and keeps the frame on screen.
     */
    public void setResIds(int[] resIds, int interval) {
        // Stopping first keeps a frame still posted for the old list from playing on into the new
        // one.
        stop();
        mResIds = resIds;
        mInterval = interval;
        mIndex = 0;
        if (!mShotone && isAttachedToWindow()) {
            startAnim();
        }
    }

    public int[] getResIds() {
        return mResIds;
    }

    public boolean isShotone() {
        return mShotone;
    }

    public void setShotone(boolean shotone) {
        mShotone = shotone;
    }

    /**
     * Plays from the first frame.
     */
    public void startAnim() {
        stop();
        // A null or empty list leaves the animation stopped with the current image on screen.
        if (mResIds == null || mResIds.length == 0) return;
        mIndex = 0;
        setImageResource(mResIds[0]);
        mRunning = true;
        postDelayed(mNextFrame, mInterval);
    }

    public void stopAnimAtCurrent() {
        stop();
    }

    /**
     * Stops and goes back to the first frame.
     */
    public void stopAnim() {
        stop();
        if (mResIds != null && mResIds.length > 0) {
            mIndex = 0;
            setImageResource(mResIds[0]);
        }
    }

    private void stop() {
        mRunning = false;
        removeCallbacks(mNextFrame);
    }

    private void showNextFrame() {
        if (!mRunning || mResIds == null || mResIds.length == 0) return;
        // With 3 frames, mIndex goes 1, 2, then wraps from 3 to 0 when looping; a one-shot list
        // stops instead with frame 2 still shown.
        mIndex++;
        if (mIndex >= mResIds.length) {
            if (mShotone) {
                mRunning = false;
                return;
            }
            mIndex = 0;
        }
        setImageResource(mResIds[mIndex]);
        postDelayed(mNextFrame, mInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mShotone && !mRunning && mResIds != null) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the self-posting loop, so no frames change until the view is attached again or
        // startAnim is called.
        stop();
    }
}
