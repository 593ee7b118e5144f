/*
 * Fills the view with one blurred round rectangle in the shadow colour. The rectangle is inset by
 * the blur radius on every side, so the blur fades out inside the view rather than being cut at
 * its edges.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import org.jetbrains.anko.dip

/**
 * A soft coloured shadow filling the view, blurred 10dp in from its edges; placed under an image
 * whose colour it takes.
 */
class ShadowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val mBlur = dip(10).toFloat()
    private val mRect = RectF()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        maskFilter = BlurMaskFilter(mBlur, BlurMaskFilter.Blur.NORMAL)
    }

    init {
        // BlurMaskFilter is drawn by the software pipeline only.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setShadowColor(color: Int) {
        mPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a 30px blur on a 200x100 view gives a rect from 30,30 to 170,70, with
        // corners as round as the blur.
        mRect.set(mBlur, mBlur, width - mBlur, height - mBlur)
        canvas.drawRoundRect(mRect, mBlur, mBlur, mPaint)
    }
}
