/*
 * Draws a rounded, filled background and an optional rounded border beneath the children of a
 * RelativeLayout. The constructor reads the colour, radius and stroke settings from XML
 * attributes, and onSizeChanged records the view size. onDraw uses that size to paint the fill and
 * then the border before the normal drawing runs. The two setters change this shared state and
 * call invalidate so the next draw picks it up.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.lorvelix.bigbang.R;

public class RoundRelativeLayout extends RelativeLayout {
    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();
    private RectF mBackRectF;


    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private int contentBackColor;
    private int mWidth;
    private int mHeight;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their position in the styleable array. A missing attribute yields
        // 0, which means no border and a transparent fill.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.RoundRelativeLayout);
        contentBackColor = ta.getColor(0, 0);
        cornerRadius = ta.getDimensionPixelSize(1, 0);
        strokeWidth = ta.getDimensionPixelSize(3, 0);
        strokeColor = ta.getColor(2,0);
        ta.recycle();
        initView();
        // A ViewGroup skips onDraw by default, so without this call the background and border
        // would never be painted.
        setWillNotDraw(false);
    }

    private void initView() {
        mPaint = new Paint();
        mRectF = new RectF();
        mBackRectF = new RectF();
        mPaint.setAntiAlias(true);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (strokeWidth > 0) {
            drawStroke(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        mPaint.setColor(contentBackColor);
        mPaint.setStyle(Paint.Style.FILL);
        mBackRectF.top = 0;
        mBackRectF.left = 0;
        mBackRectF.right = mWidth;
        mBackRectF.bottom = mHeight;
        canvas.drawRoundRect(mBackRectF, cornerRadius, cornerRadius, mPaint);
    }

    private void drawStroke(Canvas canvas) {
        mPaint.setColor(strokeColor);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the path, so the rect is inset by half its width to keep it
        // inside the view. With width 100 and strokeWidth 4, the rect runs from 2 to 98 and the
        // line covers 0 to 100.
        mRectF.top = mRectF.left = strokeWidth / 2f;
        mRectF.right = mWidth - strokeWidth / 2f;
        mRectF.bottom = mHeight - strokeWidth / 2f;
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
    }

    /**
     * The value is used as pixels as given, with no dp conversion.
     */
    public void setRadius(int radius) {
        try{
            cornerRadius = radius;
            invalidate();
        }catch (Exception ignored){}

    }

    public void setContentColorResource(int contentColor) {
        try{
            contentBackColor = ContextCompat.getColor(getContext(), contentColor);
            invalidate();
        }catch (Exception ignored){}
    }
}
