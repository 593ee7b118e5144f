package com.tuo.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the code-entry library's box (the library can't be had here): a TextView that,
 * in password mode, draws a dot of the text colour in place of its text and keeps the text.
 */
public class PwdTextView extends TextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public PwdTextView(Context context) {
        super(context);
    }

    public PwdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawPwd(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void clearPwd() {
        mRadius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius > 0 && getText().length() > 0) {
            mPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
            return;
        }
        super.onDraw(canvas);
    }
}
