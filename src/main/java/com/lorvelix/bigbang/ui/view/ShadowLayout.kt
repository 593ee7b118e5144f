/*
 * Paints shadows for its children before the children themselves. dispatchDraw draws one blurred
 * round rectangle per visible child at the child's bounds shifted down, then lets FrameLayout draw
 * the children on top. The blur needs software rendering, so the whole layout is set to a software
 * layer.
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
import android.widget.FrameLayout
import org.jetbrains.anko.dip

/**
 * Draws a blurred shadow of the given colour under each visible child, 3dp lower than the child,
 * with the child's rounded outline (half its height, at most 24dp). Without padding of its own it
 * takes the shadow's blur as padding, so the shadow is not cut at the edges.
 */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val mBlur = dip(8).toFloat()
    private val mOffsetY = dip(3).toFloat()
    private val mMaxRadius = dip(24).toFloat()
    private val mRect = RectF()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        maskFilter = BlurMaskFilter(mBlur, BlurMaskFilter.Blur.NORMAL)
    }

    init {
        // BlurMaskFilter needs the software pipeline, so every draw of this layout and its
        // children is rendered in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
        // Applies only when all four paddings are zero; any padding given in XML is kept as it is,
        // even if it is smaller than the blur.
        if (paddingLeft == 0 && paddingTop == 0 && paddingRight == 0 && paddingBottom == 0) {
            val p = mBlur.toInt()
            setPadding(p, p, p, p)
        }
    }

    fun setShadowColor(color: Int) {
        mPaint.color = color
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.VISIBLE) continue
            mRect.set(child.left.toFloat(), child.top + mOffsetY, child.right.toFloat(), child.bottom + mOffsetY)
            // Short children get a pill shape and tall ones a capped radius: a 30px-high child
            // gets 15, and a 100px one gets mMaxRadius.
            val radius = Math.min(child.height / 2f, mMaxRadius)
            canvas.drawRoundRect(mRect, radius, radius, mPaint)
        }
        // Children are drawn after the shadows, so they cover them.
        super.dispatchDraw(canvas)
    }
}
