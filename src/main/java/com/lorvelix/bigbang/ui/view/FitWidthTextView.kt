/*
 * Shrinks its single-line text until it fits the view's width. Whenever the text or the width
 * changes, refitText measures the text with a private copy of the paint. It starts from the size
 * set at construction, steps down 1 px at a time, and applies the result in sp.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class FitWidthTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    // Minimum text size for this text view
    private val mMinTextSize = 10f
    // Text size that is set from code. This acts as a starting point for resizing
    private var mMaxTextSize: Float = 0.toFloat()
    private var mTextPaint: Paint? = null

    init {
        gravity = gravity or Gravity.CENTER_VERTICAL
        setLines(1)
        initialise()
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        refitText(text.toString(), width)
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    private fun initialise() {
        mTextPaint = TextPaint()
        mTextPaint!!.set(paint)
        mMaxTextSize = textSize
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw)
            refitText(text.toString(), w)

    }

    /**
     * The width check skips fitting before layout, including calls made while the superclass
     * constructor runs and mTextPaint is still null.
     */
    private fun refitText(text: String, textWidth: Int) {
        if (textWidth > 0) {
            val availableWidth = textWidth - paddingLeft - paddingRight
            var trySize = mMaxTextSize
            if (mTextPaint != null) {
                mTextPaint!!.textSize = trySize
            }
            // Example: with mMaxTextSize at 40 px and text that first fits at 31 px, the loop
            // tries 39, 38 and so on down to 31. It stops at 10 px even if the text still
            // overflows.
            while (mTextPaint!!.measureText(text) > availableWidth) {
                trySize -= 1f
                if (trySize <= mMinTextSize) {
                    trySize = mMinTextSize
                    break
                }
                if (mTextPaint != null) {
                    mTextPaint!!.textSize = trySize
                }
            }
            // Dividing by scaledDensity makes the sp value land on trySize pixels. For example, 30
            // px at a scaledDensity of 2 is set as 15 sp.
            setTextSize(px2sp(context, trySize))
        }
    }

    private fun px2sp(context: Context, pxValue: Float): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return pxValue / fontScale
    }
}
