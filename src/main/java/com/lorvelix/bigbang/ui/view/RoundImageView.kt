/*
 * Clips the image to a path rebuilt on every draw, either a centred circle or a rectangle with
 * corners of mRadius pixels, and can tint the drawn pixels. With a mask colour it draws into an
 * offscreen layer, so SRC_ATOP blends only over pixels the image left there. Without one, a plain
 * save and clip are enough.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.jetbrains.anko.dip

/**
 * Image view clipped to rounded corners (6dp unless set), or to a circle. A mask colour, when not
 * transparent, tints only the pixels the image actually draws.
 */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mRadius: Float = dip(6).toFloat()
    private var mIsCircle = false
    private var mMaskColor = Color.TRANSPARENT
    private val mPath = Path()
    private val mRect = RectF()

    fun isCircle(circle: Boolean) {
        mIsCircle = circle
        invalidate()
    }

    /**
     * The radius is given in dp.
     */
    fun setCornerRadius(radiusDp: Int) {
        // dip converts to pixels; for example, 6 at density 3 gives 18.
        mRadius = dip(radiusDp).toFloat()
        invalidate()
    }

    fun setMaskColor(color: Int) {
        mMaskColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        mPath.reset()
        if (mIsCircle) {
            // The radius is half the shorter side, so a non-square view shows a centred circle
            // with empty bands beside it.
            mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW)
        } else {
            mRect.set(0f, 0f, w, h)
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW)
        }
        val hasMask = mMaskColor != Color.TRANSPARENT
        // The new layer starts transparent, which is what lets SRC_ATOP below find where the image
        // drew.
        val count = if (hasMask) canvas.saveLayer(0f, 0f, w, h, null) else canvas.save()
        canvas.clipPath(mPath)
        super.onDraw(canvas)
        if (hasMask) {
            canvas.drawColor(mMaskColor, PorterDuff.Mode.SRC_ATOP)
        }
        canvas.restoreToCount(count)
    }
}
