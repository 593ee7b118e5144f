/*
 * Draws a vertical column of letter strings given through setLetter and reports touches on them to
 * a LetterTouchListener. onDraw places the letters in a grid of 27 equal slots down the view's
 * height, centred as a block, and paints the chosen letter in a different colour. onTouchEvent
 * maps the touch's Y position to a letter index in proportion to the whole height. It shows the
 * indicator on press, reports the letter on press and move, and hides it on release. The choose
 * field is written by touch handling and read by drawing.
 */
package com.lorvelix.bigbang.ui.view.lettersort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvelix.bigbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边悬浮字母栏
 */

public class SideBarView extends View {
    private List<String> mAllLetters = new ArrayList<>();  //字母表
    /**
     * -1 means no letter is highlighted; touch handling sets it and onDraw compares each index
     * against it to pick the colour.
     */
    private int choose = -1;  //选中的字母索引
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());  //字体大小
    private Paint mPaint = new Paint();  //画笔
    private LetterTouchListener mTouchListener;  //字母触屏监听器
    private int mWidth;  //侧边栏宽度
    private int mHeight;  //侧边栏高度
    private int index;  //字母索引

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextSize(textSize);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.c_4F94CD));
        mPaint.setAntiAlias(true);
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list are not
     * drawn until this is called again.
     */
    public void setLetter(List<String> list) {
        mAllLetters.clear();
        mAllLetters.addAll(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //获取高度
        mWidth = getWidth();//获取导航条宽度
        mHeight = getHeight();//获取导航条高度
        // Integer division splits the height into 27 slots, e.g. a height of 540 gives 20 px per
        // letter.
        float singleHeight = mHeight / 27;//获取字母平均高度
        float x, y, perHeight;
        for (int i = 0; i < mAllLetters.size(); i++) {
            // Centres each string horizontally: half the view width minus half the measured text
            // width.
            x = mWidth / 2 - mPaint.measureText(mAllLetters.get(i)) / 2;//X坐标
            // Offset that centres the used slots vertically: with 26 letters and 20 px slots it is
            // (27-26)*20/2 = 10, so letter i gets baseline y = 20*i + 10.
            perHeight = (27 - mAllLetters.size()) * singleHeight / 2;
            y = singleHeight * i + perHeight;//Y坐标
            if (choose == i) {//判断是否是点击事件，改变颜色
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.c_333333));
            } else {
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.c_545454));
            }
            mPaint.setFakeBoldText(true);//设置是否使用粗体
            canvas.drawText(mAllLetters.get(i), x, y, mPaint);//绘制
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener != null && mAllLetters.size() > 0) {
            // Proportional mapping over the full height: with height 540 and 26 letters, y = 270
            // gives 270/540*26 = 13; a touch above the top gives a negative value such as -1.
            index = (int) (event.getY() / mHeight * mAllLetters.size());
            // Touches at or below the bottom edge give an index past the end and are not consumed,
            // except the release, which still ends the gesture.
            if (index >= mAllLetters.size() && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The range is checked again here because drags above the top produce negative
                    // indexes that pass the earlier check.
                    if (index > -1 && index < mAllLetters.size()) {
                        mTouchListener.setLetter(mAllLetters.get(index));
                        choose = index;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Press shows the letter indicator, reports the touched letter and highlights
                    // it; release hides the indicator and clears the highlight.
                    mTouchListener.setLetterVisibility(VISIBLE);
                    mTouchListener.setLetter(mAllLetters.get(index));
                    choose = index;
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchListener.setLetterVisibility(GONE);
                    choose = -1;
                    break;
            }
        }
        // Returns true even with no listener or no letters, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    //点击事件逻辑
    public void setLetterTouchListener(LetterTouchListener mTouchListener) {
        this.mTouchListener = mTouchListener;
    }


    /**
     * The host implements this: setLetterVisibility gets VISIBLE on press and GONE on release, and
     * setLetter gets the touched letter string.
     */
    public interface LetterTouchListener {

        void setLetterVisibility(int visibility);

        void setLetter(String str);
    }
}
