/*
 * Draws a loading indicator: a filled band over the upper part of the view that shrinks as
 * progress rises, with the percentage written in the middle. The constructor reads colours, text
 * size and shadow settings from the loading_progress styled attributes into two paints and creates
 * the path once. updateProgress stores a clamped value and schedules a redraw. onDraw then
 * rebuilds the path from the current size and progress before painting the band and the text.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.lorvelix.bigbang.R
import org.jetbrains.anko.dip

class ProgressLoadingView : View {

    /**
     * The JvmName keeps this property's getter from clashing with View.getTag().
     */
    @get:JvmName("getTag_2")
    val Tag = "IMLogic#${javaClass.simpleName}"

    // 文字颜色
    var mTxtColor: Int = Color.BLACK
    // 文字大小
    var mTxtSize: Int = context.dip(14)
    // 进度画笔颜色
    var mProgressColor: Int = Color.GRAY
    // 文字画笔
    var mTxtPaint: Paint? = null
    // 进度画笔
    var mProgressPaint: Paint? = null
    // 进度
    var mProgress: Int = 0
    // 进度 Path
    var mProgressPath: Path? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {

        // Attributes are read by index into this array, and each read has a default that applies
        // when the attribute is not set in XML.
        val array = context.obtainStyledAttributes(attrs, R.styleable.loading_progress)

        mTxtPaint = Paint()
        mTxtPaint?.isAntiAlias = true
        mTxtColor = array.getColor(5, Color.BLACK)
        mTxtPaint?.color = mTxtColor
        mTxtSize = array.getDimension(6, mTxtSize.toFloat()).toInt()
        val shadowColor = array.getColor(1, resources.getColor(R.color.c_a_50_000000))
        val shadowRadius = array.getFloat(4, 5.0f)
        val shadowDx = array.getFloat(2, 5.0f)
        val shadowDy = array.getFloat(3, 5.0f)
        mTxtPaint?.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        mTxtPaint?.textSize = mTxtSize.toFloat()

        mProgressPaint = Paint()
        mProgressPaint?.isAntiAlias = true
        mProgressColor = array.getColor(0, mProgressColor)
        mProgressPaint?.color = mProgressColor
        mProgressPaint?.style = Paint.Style.FILL

        mProgressPath = Path()
    }

    /**
     * Rebuilding the path on every draw lets the band follow size changes as well as progress. The
     * text is centred horizontally by its measured width, and its baseline sits at half height.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        setPath()

        canvas?.drawPath(mProgressPath!!, mProgressPaint!!)
        val progressStr = "${mProgress}%"
        var txtWidth = mTxtPaint?.measureText(progressStr)
        txtWidth?.let {
            canvas?.drawText(progressStr, width / 2 - it / 2, (height / 2).toFloat(), mTxtPaint!!)
        }
    }

    fun updateProgress(progress: Int) {

        // Values above 100 wrap rather than cap: 150 shows 50 and 200 shows 0. postInvalidate lets
        // this be called off the UI thread.
        if (progress <= 0) {
            mProgress = 0
        } else if (progress > 100) {
            mProgress = progress % 100
        } else {
            mProgress = progress
        }
        postInvalidate()
    }

    private fun setPath() {

        mProgressPath?.reset()

        mProgressPath?.moveTo(0f, 0f)

        // For example, height 200 and progress 25 give top 150, so the band covers y 0–150; at 100
        // top is 0 and the band vanishes.
        val top = height * ((100 - mProgress) / 100.0f)
        mProgressPath?.lineTo(0f, top)

        mProgressPath?.lineTo(width.toFloat(), top)

        mProgressPath?.lineTo(width.toFloat(), 0f)

        mProgressPath?.close()
    }
}
