/*
 * Draws five vertical rounded bars centred on the view's horizontal midline and, while running,
 * animates their heights like a speech level meter. onSizeChanged fixes the bar x positions and
 * the centre line. The first onDraw after that loads three seven-step height tables and builds one
 * ChartMode per bar. A repeating 200 ms animator feeds linePercent from 0 to 1 and redraws; each
 * time it wraps, onDraw moves every bar from its last drawn half-height toward the next table
 * step. stopAnim cancels the animator and puts the bars back on their first step.
 */
package com.lorvelix.bigbang.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R

import org.jetbrains.anko.dip

class SpeakView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Number of bars, and so the size of mSamplingX and chartList.
     */
    private val mSamplingSize = 5

    /**
     * Left edge of each bar, assigned only in onSizeChanged, so reading it before the first layout
     * throws.
     */
    lateinit var mSamplingX: FloatArray

    /**
     * Three rows of half-height ratios of mCenterHeight, seven steps each; bars pick a row by
     * position.
     */
    private val radioList = arrayListOf<FloatArray>()

    private val chartList = linkedSetOf<ChartMode>()

    private var lineWidth: Float = 8f
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mCenterHeight: Int = 0
    private var mPaint: Paint? = null
    private var mRectF: RectF? = null
    private var linePercent: Float = 0f
    /**
     * Current step (0 to 6) into every row of radioList, advanced once per animator cycle.
     */
    private var index: Int = 0
    /**
     * linePercent from the previous onDraw; a value below it marks the start of a new animator
     * cycle.
     */
    private var preLinePercent: Float = 0f
    private val duration = 200L
    private var mColor: Int = Color.GRAY
    private var mAnimator: ValueAnimator? = null
    private var mIsStart: Boolean = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SpeakView)
        // 索引 1：线宽，索引 0：线条颜色
        lineWidth = array.getDimension(1, context.dip(2.5f).toFloat())
        mColor = array.getColor(0, mColor)
        array.recycle()
        initView()
    }

    /**
     * 初始化
     */
    private fun initView() {
        mPaint = Paint()
        mPaint!!.color = mColor
        mPaint!!.strokeWidth = lineWidth
        mPaint!!.style = Paint.Style.FILL
        mPaint!!.isAntiAlias = true
        mRectF = RectF()

        initAnimator()
    }

    private fun initAnimator() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator?.duration = duration
        // RESTART makes the value jump from 1 back to 0 every 200 ms, which onDraw reads as a
        // wrap.
        mAnimator?.repeatCount = ValueAnimator.INFINITE
        mAnimator?.repeatMode = ValueAnimator.RESTART
        mAnimator?.addUpdateListener {
            linePercent = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
        mCenterHeight = mHeight / 2
        mSamplingX = FloatArray(mSamplingSize)
        // Integer division splits the width into six equal gaps: width 600 gives 100, so bars
        // start at x 100, 200, 300, 400 and 500.
        val percent = mWidth / (mSamplingSize + 1)
        for (i in 0 until mSamplingSize) {
            mSamplingX[i] = (i + 1) * percent.toFloat()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mWidth == 0 || mHeight == 0) {
            return
        }
        var x: Float = 0f
        initMode()
        chartList.forEachIndexed { po, chart ->
            x = mSamplingX[po]
            // Maps bar positions 0..4 to rows 0, 1, 2, 1, 0: position 3 gives 3 % 3 = 0, then 1 -
            // 0 = 1, and position 4 gives 1, then 0, so the bars mirror around the middle one.
            var index = po % 3
            if (po > 2) {
                index = 1 - index
            }
            if (mIsStart) {
                // On a new cycle the bar starts from where it was last drawn, so its height
                // changes without a jump.
                if (linePercent < preLinePercent) {
                    chart.startHeight = chart.preEndHeight
                    chart.endHeight = mCenterHeight * radioList[index][this.index]
                }
            } else {
                // While idle, the bars stand still at step 0 of their row.
                linePercent = 0f
                chart.startHeight = mCenterHeight * radioList[index][0]
            }
            mRectF?.left = x
            mRectF?.right = x + lineWidth
            // The half-height grows linearly from startHeight to endHeight: centre 100, start 15,
            // end 45 and percent 0.5 give top 70 and bottom 130.
            mRectF?.top = mCenterHeight - chart.startHeight - (chart.endHeight - chart.startHeight) * linePercent
            mRectF?.bottom = mCenterHeight + chart.startHeight + (chart.endHeight - chart.startHeight) * linePercent
            // Keeps the drawn half-height so the next cycle can start from it.
            chart.preEndHeight = mCenterHeight.toFloat() - mRectF!!.top
            canvas.drawRoundRect(mRectF, lineWidth / 2, lineWidth / 2, mPaint)
        }
        // Once all bars have used the old step, move to the next one, wrapping after step 6.
        if (preLinePercent > linePercent) {
            index++
            if (index > 6) index = 0
        }
        preLinePercent = linePercent
    }

    private fun initMode() {
        // Runs only once a non-zero height is known; later calls return because the bars already
        // exist.
        if (mCenterHeight == 0 || chartList.size > 0) return
        radioList.add(floatArrayOf(0.15f, 0.45f, 0.3f, 0.4f, 0.5f, 0.25f, 0.5f))
        radioList.add(floatArrayOf(0.3f, 0.5f, 0.2f, 0.35f, 0.4f, 0.15f, 0.25f))
        radioList.add(floatArrayOf(0.5f, 0.25f, 0.4f, 0.65f, 0.3f, 0.5f, 0.2f))
        initChar()
    }

    private fun initChar() {
        chartList.clear()
        for (i in 0 until mSamplingSize) {
            var index = i % 3
            if (i > 2) {
                index = 1 - index
            }
            // Each bar starts at step 0 of its row and heads for step 1.
            chartList.add(ChartMode(mCenterHeight * radioList[index][0], mCenterHeight * radioList[index][1], mCenterHeight * radioList[index][1]))
        }
    }

    /**
     * 设置线条颜色
     */
    fun setItemColor(colorRes: Int) {
        mColor = ContextCompat.getColor(context, colorRes)
        mPaint?.color = mColor
        invalidate()
    }

    fun startAnim() {
        if (mAnimator == null)
            initAnimator()
        // Calling this again while the animator runs does nothing.
        if (mAnimator?.isRunning == false) {
            mAnimator?.start()
            mIsStart = true
        }
    }

    fun stopAnim() {
        mAnimator?.let {
            mAnimator?.cancel()
            mIsStart = false
            // Bars are reset only if the tables were loaded, which happens on the first sized
            // draw.
            if (radioList.isNotEmpty()) initChar()
            invalidate()
        }
    }

    /**
     * Interpolation endpoints for one bar plus its last drawn half-height.
     */
    inner class ChartMode(var startHeight: Float,
                          var endHeight: Float,
                          var preEndHeight: Float)
}
