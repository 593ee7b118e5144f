/*
 * Draws the image and then a half-transparent black band over its top part whose height follows
 * the upload progress; setProgress clamps the value and asks for a redraw.
 */
package com.lorvelix.bigbang.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with its upload progress (0..1) drawn over it: the part not yet uploaded is shaded
 * from the top, so the shade shrinks as the upload goes on and is gone at 1.
 */
public class ProgressImageView extends AppCompatImageView {

    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, so a new view shows no shade until a progress is set.
     */
    private float mProgress = 1f;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadePaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.5 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 1f) {
            // The band runs from the top down to the height times the part still missing: at 0.25
            // on a 400 px view it covers 0 to 300.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (1f - mProgress), mShadePaint);
        }
    }
}
