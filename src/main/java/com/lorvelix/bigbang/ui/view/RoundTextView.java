/*
 * Paints a rounded fill and an optional rounded border behind a TextView's text. The constructor
 * reads the colour, radius and stroke settings from XML attributes, and onSizeChanged keeps the
 * size. onDraw paints the fill, then the border when its width is positive, then lets the TextView
 * draw its text on top. The setters convert dp values to pixels through dp2px, resolve colours
 * from resource ids and call invalidate so the change shows on the next draw.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvelix.bigbang.R;

public class RoundTextView extends AppCompatTextView {
    private Paint mPaint;
    private RectF mRectF;
    private RectF mBackRectF;

    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private int contentBackColor;

    private int mWidth;
    private int mHeight;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by position in the styleable array, and an absent attribute defaults to
        // 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        contentBackColor = ta.getColor(0, 0);
        cornerRadius = ta.getDimensionPixelSize(1, 0);
        strokeWidth = ta.getDimensionPixelSize(3, 0);
        strokeColor = ta.getColor(2, 0);
        ta.recycle();
        initView();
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
        // The fill goes first and super.onDraw last, so the text is drawn over both layers.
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
        // The rect is inset by half the stroke width because the stroke is centred on it.
        // Otherwise half the line would be clipped at the view edges.
        mRectF.top = mRectF.left = strokeWidth / 2f;
        mRectF.right = mWidth - strokeWidth / 2f;
        mRectF.bottom = mHeight - strokeWidth / 2f;
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
    }

    /**
     * Takes dp, so 8 dp at density 2 becomes a 16 px radius.
     */
    public void setRadius(int radius) {
        try{
            cornerRadius = dp2px(radius);
            invalidate();
        }catch (Exception ignored){}

    }

    public void setContentColorResource(int contentColor) {
        try{
            contentBackColor = ContextCompat.getColor(getContext(), contentColor);
            invalidate();
        }catch (Exception ignored){}
    }

    public void setStrokeWidth(int width) {
        try{
            strokeWidth = dp2px(width);
            invalidate();
        }catch (Exception ignored){}
    }

    public void setStrokeColorResource(int color) {
        try{
            strokeColor = ContextCompat.getColor(getContext(), color);
            invalidate();
        }catch (Exception ignored){}
    }

    /**
     * Updates radius, width and colour together with one invalidate for all three. If the colour
     * lookup throws, the radius and width have already been changed.
     */
    public void setStroke(int radius, int width, int color) {
        try{
            cornerRadius = dp2px(radius);
            strokeWidth = dp2px(width);
            strokeColor = ContextCompat.getColor(getContext(), color);
            invalidate();
        }catch (Exception ignored){}
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 8
     * dp at density 2.75 gives 22.5, which is stored as 22.
     */
    public int dp2px(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
