/*
 * Keeps one scroll offset, mScrollY, and draws label i at i item heights below the centre row
 * minus that offset, so an offset of index times mItemHeight centres that label. A drag moves the
 * offset within the labels, and release starts a 200 ms settle to a whole index. Only a settle
 * that runs to its end sets mSelected and calls the listener. setData and setDefault jump straight
 * to an index without calling it.
 */
package com.lorvelix.bigbang.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvelix.bigbang.R;

import java.util.ArrayList;

/**
 * Vertical wheel picker: the labels scroll under a fixed centre row, and when a drag or fling
 * ends the wheel settles on the nearest label, which becomes the selection and is reported to the
 * listener. The selection is -1 while there are no labels.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);
    }

    /**
     * Rows the measured height asks for; also sets how far from the centre labels are still drawn
     * and how fast they fade.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayList<String> mData = new ArrayList<>();
    private int mSelected = -1;
    /**
     * The index last accepted by setDefault; scrolling leaves it unchanged, so it can differ from
     * mSelected.
     */
    private int mDefault;
    private float mScrollY;
    private float mLastY;
    private final float mItemHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mSelectedTextSize;
    private final int mTextColor;
    private final int mSelectedTextColor;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;
    private OnSelectListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mTextColor = ContextCompat.getColor(context, R.color.c_999999);
        mSelectedTextColor = ContextCompat.getColor(context, R.color.c_333333);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.c_C5C5C5));
        mLinePaint.setStrokeWidth(1);
    }

    public void setData(ArrayList<String> data) {
        // A null list becomes empty; otherwise the caller's list itself is kept, so later changes
        // to it appear on the next draw.
        mData = data == null ? new ArrayList<String>() : data;
        // Moves to the first label, or to -1 when the list is empty, without calling the listener.
        select(mData.isEmpty() ? -1 : 0);
    }

    public ArrayList<String> getData() {
        return mData;
    }

    /**
     * Selects the label at index; an index outside the labels changes nothing.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= mData.size()) return;
        mDefault = index;
        select(index);
    }

    public int getDefault() {
        return mDefault;
    }

    /**
     * Selects the label equal to text, if there is one.
     */
    public void setDefaultString(String text) {
        // indexOf gives -1 for a missing text, which setDefault ignores.
        setDefault(mData.indexOf(text));
    }

    public int getSelected() {
        return mSelected;
    }

    public String getSelectedText() {
        return mSelected >= 0 && mSelected < mData.size() ? mData.get(mSelected) : "";
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    private void select(int index) {
        // A running settle is cancelled so that its end cannot overwrite this selection.
        if (mSettleAnimator != null) mSettleAnimator.cancel();
        mSelected = index;
        // An index of -1 is placed at the first position.
        mScrollY = Math.max(index, 0) * mItemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is five rows plus padding: 44dp at density 2 is 88px, so 440px plus
        // padding. The width is whatever the parent allows.
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no labels the touch is not taken, so it passes on to other views.
        if (mData.isEmpty()) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a settle midway; its cancel flag keeps it from selecting.
                if (mSettleAnimator != null) mSettleAnimator.cancel();
                mLastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers the offset, which brings earlier labels to the
                // centre.
                mScrollY = clamp(mScrollY - (event.getY() - mLastY));
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Example: an offset of 300, an 88px item and an upward fling of -1000 px/s give
                // 300 + 200 = 500; 500 / 88 = 5.68 rounds to label 6 if the list is that long.
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // A fling carries the wheel on for a fifth of a second at its release speed.
                settle(Math.round(clamp(mScrollY - velocity * 0.2f) / mItemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float clamp(float scrollY) {
        // The upper bound centres the last label; with one label, both bounds are 0.
        return Math.max(0, Math.min(scrollY, (mData.size() - 1) * mItemHeight));
    }

    private void settle(final int index) {
        mSettleAnimator = ValueAnimator.ofFloat(mScrollY, index * mItemHeight).setDuration(200);
        mSettleAnimator.addUpdateListener(animation -> {
            mScrollY = (float) animation.getAnimatedValue();
            invalidate();
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            // Each settle has its own flag, because a cancelled animator also calls
            // onAnimationEnd.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) return;
                mSelected = index;
                if (mListener != null) mListener.endSelect(index, getSelectedText());
            }
        });
        mSettleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre of the padded content area; the two lines frame one row around it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        for (int i = 0; i < mData.size(); i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            float distance = Math.abs(y - centerY) / mItemHeight;
            // Labels more than three rows from the centre are skipped.
            if (distance > VISIBLE_ITEMS / 2f + 0.5f) continue;
            // The label within half a row of the centre gets the selected size and colour, even
            // when it is not yet mSelected during a scroll.
            boolean centred = distance < 0.5f;
            mTextPaint.setTextSize(centred ? mSelectedTextSize : mTextSize);
            mTextPaint.setColor(centred ? mSelectedTextColor : mTextColor);
            // Alpha falls linearly with distance: one row away gives 0.72 of 255, or 183, and from
            // 2.5 rows on it stays at the 0.3 floor.
            mTextPaint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance / VISIBLE_ITEMS * 1.4f)));
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Shifts the baseline so the text's ascent-to-descent box is centred on y.
            float baseline = y - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(mData.get(i), centerX, baseline, mTextPaint);
        }
    }
}
