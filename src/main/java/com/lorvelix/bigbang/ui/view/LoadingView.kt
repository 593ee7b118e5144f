/*
 * Draws three rounded bars that grow one after another to full height, then shrink in the same
 * order, repeating with a pause between rounds. startAnim posts the first tick after layout, and
 * postOnDraw then reschedules itself on mHandler every 10 ms, calling handleRect to move the bars
 * and postInvalidate to redraw. Each Pointer pairs a bar with a state; the moving bar follows the
 * shared fraction counter and hands its motion to the next bar at MAX_FRACTION.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.view.View

import org.jetbrains.anko.dip

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context,attrs,defStyleAttr){

    var pointer1: Pointer? = null
    var pointer2: Pointer? = null
    var pointer3: Pointer? = null
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private val mHandler = Handler()
    var rectMaxHeight = context.dip(18)
    var radius = context.dip(2)
    var space = context.dip(3)

    var fraction = 0
    var mPaint: Paint? = Paint()
    var isHasOnce = false

    init {
        mPaint?.color = Color.WHITE
        mPaint?.style = Paint.Style.FILL
        mPaint?.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        // Bars are created on the first tick and cleared by stopAnim, so nothing is drawn outside
        // a run.
        if (pointer1 == null) {
            return
        }
        canvas?.drawRoundRect(pointer1?.rectF, radius.toFloat(), radius.toFloat(), mPaint)
        canvas?.drawRoundRect(pointer2?.rectF, radius.toFloat(), radius.toFloat(), mPaint)
        canvas?.drawRoundRect(pointer3?.rectF, radius.toFloat(), radius.toFloat(), mPaint)
    }

    fun startAnim() {
        post {
            // Runs after layout so height is known; a non-null bar means a loop is already
            // running, and a second postOnDraw chain would add more ticks.
            if (pointer1 != null) {
                return@post
            }
            postOnDraw()
        }
    }

    private fun postOnDraw() {
        handleRect()
        postInvalidate()
        // isHasOnce is set when the last bar finishes shrinking, giving a 500 ms pause before the
        // next round.
        if (isHasOnce) {
            mHandler.postDelayed({ postOnDraw() }, 500)
            isHasOnce = false
        } else {
            mHandler.postDelayed({ postOnDraw() }, 10)
        }
    }

    fun stopAnim() {
        mHandler.removeCallbacksAndMessages(null)
        pointer1 = null
        pointer2 = null
        pointer3 = null
        fraction = 0
    }

    fun handleRect() {
        //画第一个rect
        if (pointer1 == null) {
            // Centres three bars of width radius * 2 with two gaps in a 20 dp span; at density 1,
            // (20 - 12 - 6) / 2 = 1, giving bars at x 1-5, 8-12 and 15-19.
            val left = context.dip(20) - radius * 6 - space * 2
            val rectF = RectF((left / 2).toFloat(), (height / 2 - radius).toFloat(), (radius * 2 + left / 2).toFloat(), (height / 2 + radius).toFloat())
            pointer1 = Pointer(STATE_UP, rectF)
        }

        if (pointer2 == null) {
            val left = pointer1!!.rectF.right + space
            val rectF2 = RectF(left, (height / 2 - radius).toFloat(), (pointer1!!.rectF.right + space + radius * 2).toFloat(), (height / 2 + radius).toFloat())
            pointer2 = Pointer(STATE_IDLE, rectF2)
        }

        if (pointer3 == null) {
            val left = pointer2!!.rectF.right + space
            val rightTurn = RectF(left, (height / 2 - radius).toFloat(), (pointer2!!.rectF.right + space + radius * 2).toFloat(), (height / 2 + radius).toFloat())
            pointer3 = Pointer(STATE_IDLE, rightTurn)
        }

        handlePointer(pointer1, pointer2, false)
        handlePointer(pointer2, pointer3, false)
        // The third bar passes isTurn, so reaching full height starts the first bar shrinking, and
        // finishing its shrink makes the first bar rise again.
        handlePointer(pointer3, pointer1, true)

        fraction++
    }

    fun handlePointer(pointer: Pointer?, nextPointer: Pointer?, isTurn: Boolean) {
        if (pointer == null) return
        when (pointer.state) {
            STATE_UP -> {
                //未升起
                pointer.rectF.top = (height / 2 - radius - (rectMaxHeight / 2 - radius) * fraction / MAX_FRACTION).toFloat()
                pointer.rectF.bottom = (height / 2 + radius + (rectMaxHeight / 2 - radius) * fraction / MAX_FRACTION).toFloat()

                if (fraction == MAX_FRACTION) {
                    nextPointer?.state = if (!isTurn) STATE_UP else STATE_DOWN

                    pointer.state = STATE_IDLE
                    fraction = 1
                }
            }

            STATE_DOWN -> {
                pointer.rectF.top = (height / 2 - radius - (rectMaxHeight / 2 - radius) * (MAX_FRACTION - fraction) / MAX_FRACTION).toFloat()
                pointer.rectF.bottom = (height / 2 + radius + (rectMaxHeight / 2 - radius) * (MAX_FRACTION - fraction) / MAX_FRACTION).toFloat()
                if (fraction == MAX_FRACTION) {
                    isHasOnce = isTurn
                    nextPointer?.state = if (isTurn) STATE_UP else STATE_DOWN
                    pointer.state = STATE_IDLE
                    fraction = 1
                }
            }
        }
    }

    inner class Pointer(var state: Int, var rectF: RectF)
    companion object {
        const val MAX_FRACTION = 8
        const val STATE_UP = 1//未升起
        const val STATE_DOWN = 2//下降
        const val STATE_IDLE = 3
    }
}
