/*
 * Draws a row of rounded vertical bars mirrored around the view's vertical centre and animates
 * them like a sound wave. An endless 150 ms animator drives linePercent from 0 to 1 and redraws
 * each frame. onDraw spots each restart when linePercent drops below its previous value. It then
 * gives every bar a new target height from a fixed ratio table, scaled by half the view height and
 * by the loudness set through initMode(db), and advances the shared column index. Bar x positions
 * come from onSizeChanged, and the bar models are built on the first sized draw.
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
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import org.jetbrains.anko.dip

class RecordWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Left edge of each bar, one entry per sample; onSizeChanged must fill it before onDraw reads
     * it.
     */
    lateinit var mSamplingX: FloatArray
    private var mSamplingSize: Int = 15
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var lineWidth: Float = 8f
    private var mPaint: Paint? = null
    private var mRectF: RectF? = null
    private val mDuration: Long = 150
    private var mAnimator: ValueAnimator? = null
    private var mMinDB: Float = 60f
    private var mMaxDB: Float = 100f
    /**
     * Loudness scale in 0.6..1.0, written by initMode(db) and read only when a new cycle starts.
     */
    private var mDBPercent: Float = 1f
    private var mCurrentDBPercent: Float = 1f
    private var mColor: Int = Color.GRAY

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SpeakView)
        // index 1: bar width, index 0: bar color
        lineWidth = array.getDimension(1, context.dip(2.5f).toFloat())
        mColor = array.getColor(0, mColor)
        array.recycle()
        initView()
    }

    private fun initView() {
        mPaint = Paint()
        mPaint?.color = mColor
        mPaint?.strokeWidth = lineWidth
        mPaint?.style = Paint.Style.FILL
        mPaint?.isAntiAlias = true
        mRectF = RectF()
        initAnimator()
    }

    private fun initAnimator() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator?.duration = mDuration
        mAnimator?.repeatCount = ValueAnimator.INFINITE
        mAnimator?.repeatMode = ValueAnimator.RESTART
        mAnimator?.interpolator = LinearInterpolator()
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
        // Integer spacing leaves one gap on each side: a width of 320 gives 320 / 16 = 20, so bars
        // sit at 20, 40, ..., 300.
        val xInterval = mWidth / (mSamplingSize + 1)
        for (i in mSamplingX.indices) {
            mSamplingX[i] = ((i + 1) * xInterval.toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Waiting until the view has a size also keeps the lateinit mSamplingX from being read
        // before onSizeChanged sets it.
        if (mWidth == 0 || mHeight == 0) return
        var left = 0f
        initMode()
        chartList.forEachIndexed { index, chartMode ->
            left = mSamplingX[index]
            // A smaller value than last frame means the animator has restarted, so a new cycle
            // begins for this bar.
            if (linePercent < preLinePercent) {
                /**根据音量设置图形高度*/
                var i = index % 7
                /**超出模型不居中，先增到一定截个再记下来*/
                if(this.index > 7){
                    i = 7 - (index - 7)
                }
                mCurrentDBPercent = mDBPercent
                // Starting from the last drawn height keeps the bar continuous across cycles.
                chartMode.startHeight = chartMode.preEndHeight
                // Example: half height 100, mDBPercent 0.8 and a table value of 0.35 give a target
                // half height of 28.
                chartMode.endHeight = radioList[i][this.index] * mCenterHeight  * mCurrentDBPercent
            }

            mRectF?.left = left
            mRectF?.right = left + lineWidth
            // Half height is interpolated linearly: start 15 and end 35 at linePercent 0.5 give
            // 25, so the bar spans centre minus 25 to centre plus 25.
            mRectF?.top = mCenterHeight - (chartMode.startHeight + (chartMode.endHeight - chartMode.startHeight) * linePercent)
            mRectF?.bottom = mCenterHeight + (chartMode.startHeight + (chartMode.endHeight - chartMode.startHeight) * linePercent)

            canvas.drawRoundRect(mRectF, lineWidth / 2, lineWidth / 2, mPaint)
            // Keeps the drawn half height so the next cycle starts from it.
            chartMode.preEndHeight = (mCenterHeight - (mRectF?.top ?: throw NullPointerException()))

        }

        // Column index steps once per cycle and wraps from 6 back to 0, matching the seven values
        // in each table row.
        if (preLinePercent > linePercent) {
            index++
            if (index > 6) {
                index = 0
            }
        }
        preLinePercent = linePercent
    }
    private var linePercent = 0f
    private var preLinePercent = 0f
    private val radioList = mutableListOf<FloatArray>()
    /**
     * mutableSetOf keeps insertion order, so forEachIndexed pairs each model with the mSamplingX
     * entry at the same position; models use identity equality, so all 15 are kept.
     */
    private val chartList = mutableSetOf<ChartMode>()
    private var mCenterHeight: Int = 0
    private var index: Int = 0


    //模型高度比
    fun initMode() {
        // Needs a nonzero centre to scale heights, and builds the table and models only once.
        if (mCenterHeight == 0) return
        if (chartList.size > 0) return
        radioList.add(floatArrayOf(0.15f, 0.35f, 0.3f, 0.4f, 0.35f, 0.25f, 0.4f))
        radioList.add(floatArrayOf(0.3f, 0.42f, 0.34f, 0.4f, 0.45f, 0.45f, 0.35f))
        radioList.add(floatArrayOf(0.5f, 0.25f, 0.4f, 0.35f, 0.3f, 0.4f, 0.2f))
        radioList.add(floatArrayOf(0.4f, 0.35f, 0.3f, 0.4f, 0.45f, 0.25f, 0.3f))
        radioList.add(floatArrayOf(0.3f, 0.45f, 0.2f, 0.3f, 0.34f, 0.15f, 0.25f))
        radioList.add(floatArrayOf(0.15f, 0.25f, 0.5f, 0.35f, 0.2f, 0.35f, 0.4f))
        radioList.add(floatArrayOf(0.4f, 0.35f, 0.3f, 0.4f, 0.35f, 0.25f, 0.2f))
        radioList.add(floatArrayOf(0.5f, 0.4f, 0.2f, 0.35f, 0.4f, 0.15f, 0.25f))

        (0 until mSamplingSize).forEach {
            // Row choice rises then falls across the bars: bars 0..7 use rows 0..6 and then 0, and
            // bars 8..14 use row 14 minus the bar index, so rows 6 down to 0.
            var i = it % 7
            if(it > 7){
                i = 7 - (it - 7)
            }
            // Each model starts at column 0 and ends at column 1 of its row, both scaled by the
            // centre height.
            chartList.add(ChartMode(mCenterHeight * radioList[i][0], mCenterHeight * radioList[i][1], mCenterHeight * radioList[i][1]))
        }

    }

    fun setItemColor(colorRes: Int): Unit {
        mColor = ContextCompat.getColor(context, colorRes)
        mPaint?.color = mColor
        invalidate()
    }


    //根据声音大小计算柱子高度
    fun initMode(db: Float): Unit {
        // Clamped to 60..100 before dividing by 100: 45 becomes 60, giving 0.6, and 120 becomes
        // 100, giving 1.0.
        var readDb = db
        if(readDb > mMaxDB){
            readDb = mMaxDB
        }else if(readDb < mMinDB){
            readDb = mMinDB
        }
        mDBPercent = readDb / mMaxDB
    }

    fun startAnim(): Unit {
        if (mAnimator == null) {
            initAnimator()
        }
        if (mAnimator?.isRunning == false) {
            mAnimator?.start()
        }
    }

    fun stopAnim(): Unit {
        // Cancel stops frame updates, and startAnim can start the same animator again later.
        mAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless animator so it no longer invalidates a detached view.
        stopAnim()
    }

    /**
     * Per-bar state in half-height pixels: the current cycle's start and target, and the height
     * last drawn.
     */
    inner class ChartMode(var startHeight:Float, var endHeight: Float, var preEndHeight: Float)
}
