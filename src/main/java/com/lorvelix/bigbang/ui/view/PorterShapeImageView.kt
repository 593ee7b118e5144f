/*
 * Masks everything the image view draws with a shape. onDraw paints the mask into an offscreen
 * layer, then opens a second layer whose SRC_IN paint keeps the image only where the mask has
 * pixels. The mask is the siShape drawable, read once at inflation, or an oval filling the view.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.lorvelix.bigbang.R

/**
 * Image view whose picture is cut to a shape by Porter-Duff compositing: the drawable of the
 * siShape attribute, stretched over the view, or a circle without one.
 */
class PorterShapeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mShape: Drawable? = null
    private val mShapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mSrcInPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView)
        mShape = array.getDrawable(R.styleable.PorterShapeImageView_siShape)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The outer layer holds the mask; its count lets one restore pop both layers.
        val count = canvas.saveLayer(0f, 0f, w, h, null)
        val shape = mShape
        if (shape != null) {
            shape.setBounds(0, 0, width, height)
            shape.draw(canvas)
        } else {
            canvas.drawOval(0f, 0f, w, h, mShapePaint)
        }
        // When this inner layer is restored it is composited onto the mask with SRC_IN, so the
        // image shows only where the mask is drawn.
        canvas.saveLayer(0f, 0f, w, h, mSrcInPaint)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
