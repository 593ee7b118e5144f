/*
 * Draws a filled disc inside a track ring, plus a progress arc that starts at the top and sweeps
 * clockwise by mProgress of a full turn. startAnim runs a linear 0-to-1 animator over mMaxSeconds,
 * so setMax must come before it to affect that run. setRecordStatus switches the disc and arc
 * between two colours. resetStatus stops the animator and clears the arc.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import org.jetbrains.anko.dip

/**
 * Hold-to-record button: a round button with a ring that fills once over the maximum recording
 * time (seconds) after startAnim. While a recording would be cancelled it turns red.
 */
class RecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * Seconds the ring takes to fill; read only when startAnim builds the animator.
     */
    private var mMaxSeconds = 60
    private var mProgress = 0f
    /**
     * Picks the colour in onDraw; set back to true by startAnim and resetStatus.
     */
    private var mRecording = true
    private var mAnimator: ValueAnimator? = null
    private val mRingWidth = dip(4).toFloat()
    private val mRect = RectF()
    private val mButtonPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mRingWidth
        color = ContextCompat.getColor(context, R.color.c_faf9f9)
    }
    private val mRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mRingWidth
        strokeCap = Paint.Cap.ROUND
    }

    fun setMax(seconds: Int) {
        mMaxSeconds = seconds
    }

    /**
     * true: recording; false: releasing now would cancel.
     */
    fun setRecordStatus(recording: Boolean) {
        mRecording = recording
        invalidate()
    }

    fun startAnim() {
        mAnimator?.cancel()
        mRecording = true
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // The default of 60 seconds gives 60000 ms; the Long literal keeps the product out of
            // Int arithmetic.
            duration = mMaxSeconds * 1000L
            interpolator = LinearInterpolator()
            addUpdateListener {
                mProgress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun resetStatus() {
        mAnimator?.cancel()
        mAnimator = null
        mProgress = 0f
        mRecording = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = ContextCompat.getColor(context, if (mRecording) R.color.c_22e6d6 else R.color.c_ff4800)
        val size = Math.min(width, height).toFloat()
        val cx = width / 2f
        val cy = height / 2f
        // Radius of the stroke's centre line, half a stroke in from the edge so the stroke stays
        // inside. For a 100px view with an 8px ring (4dp at density 2), this is 50 - 4 = 46.
        val ring = size / 2 - mRingWidth / 2
        mButtonPaint.color = color
        // The disc stops two ring widths inside the ring, leaving a gap; with the numbers above
        // its radius is 46 - 16 = 30.
        canvas.drawCircle(cx, cy, ring - mRingWidth * 2, mButtonPaint)
        mRect.set(cx - ring, cy - ring, cx + ring, cy + ring)
        canvas.drawArc(mRect, 0f, 360f, false, mTrackPaint)
        // No progress arc is drawn before the animator's first update or after resetStatus.
        if (mProgress > 0f) {
            mRingPaint.color = color
            canvas.drawArc(mRect, -90f, 360f * mProgress, false, mRingPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator from invalidating the view after it has left the window.
        mAnimator?.cancel()
    }
}
