/*
 * Draws five star paths in a row, each as tall as the content height. Every star is painted in the
 * empty colour, then painted again in the full colour under a clip as wide as the part of the
 * score falling on that star. onMeasure asks for a 12dp content height and derives the width from
 * the height it gets.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import org.jetbrains.anko.dip

/**
 * A row of five stars, as tall as the view, filled from the left up to the score (0 to 5; a
 * fraction fills part of a star).
 */
class StarScoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val mStarCount = 5
    private val mGap = dip(2)
    private var mScore = 0f
    private val mPath = Path()
    private val mEmptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.c_C5C5C5) }
    private val mFullPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.c_FC8224) }

    fun setScore(score: Float) {
        // Clamped to 0..5, so 7 shows five full stars and -1 shows none.
        mScore = Math.max(0f, Math.min(mStarCount.toFloat(), score))
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = dip(12)
        val height = resolveSize(size + paddingTop + paddingBottom, heightMeasureSpec)
        val star = height - paddingTop - paddingBottom
        // The width asked for is five square stars plus four gaps plus padding; a 24px star with
        // 4px gaps gives 120 + 16 = 136 plus padding.
        val width = resolveSize(star * mStarCount + mGap * (mStarCount - 1) + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = (height - paddingTop - paddingBottom).toFloat()
        if (size <= 0) return
        for (i in 0 until mStarCount) {
            val left = paddingLeft + i * (size + mGap)
            starPath(left, paddingTop.toFloat(), size)
            canvas.drawPath(mPath, mEmptyPaint)
            // The filled share of star i: a score of 3.4 gives 1 for stars 0 to 2, 0.4 for star 3,
            // and 0 for star 4.
            val fill = Math.max(0f, Math.min(1f, mScore - i))
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, paddingTop.toFloat(), left + size * fill, paddingTop + size)
                canvas.drawPath(mPath, mFullPaint)
                canvas.restore()
            }
        }
    }

    private fun starPath(left: Float, top: Float, size: Float) {
        mPath.reset()
        val cx = left + size / 2
        val cy = top + size / 2
        val outer = size / 2
        val inner = outer * 0.4f
        // Ten points alternate between the outer and the inner radius, 36 degrees apart, starting
        // straight up at -90 degrees; the inner radius is 0.4 of the outer.
        for (k in 0 until 10) {
            val r = if (k % 2 == 0) outer else inner
            val angle = Math.toRadians(-90.0 + k * 36.0)
            val x = cx + (r * Math.cos(angle)).toFloat()
            val y = cy + (r * Math.sin(angle)).toFloat()
            if (k == 0) mPath.moveTo(x, y) else mPath.lineTo(x, y)
        }
        mPath.close()
    }
}
