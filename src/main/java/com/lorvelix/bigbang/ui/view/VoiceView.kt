/*
 * Animates a scrolling row of rounded white bars, adding one every 200 ms with a height taken from
 * the current volume. Calling doDraw starts a loop that reposts itself every 20 ms, counts the
 * ticks in indicator and adds a bar on every tenth tick through drawRect. On each frame, onDraw
 * passes every bar through handleRect. handleRect grows new bars 3 px up and down from the
 * vertical centre until they reach their target height. Once currentPos passes getMaxWidth, it
 * also slides every bar 2 px to the left. stop cancels the loop and clears the bars and counters.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lorvelix.utils.SystemTool

class VoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    var points: MutableList<Pointer> = ArrayList()
    /**
     * Milliseconds since the last bar was added; it starts at 0 and goes back to 0 each time a bar
     * is added.
     */
    var indicator = 0L
    /**
     * Bar width in pixels. Bars sit 2 × radio apart and their corners use radio / 2.
     */
    var radio = 10f

    var volume: Int = 0
    /**
     * The largest bar left edge seen so far, which handleRect raises. It is compared with
     * getMaxWidth to decide when the row scrolls.
     */
    var currentPos = 0f
    private var paint : Paint? = null
    private var maxWidth: Int = 0
    private val drawTask = Runnable { doDraw() }

    fun setPaint(paint: Paint?) {
        this.paint = paint
    }

    // Always hands out a fresh white fill paint
    fun getPaint() : Paint {
        val paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        return paint
    }

    fun setMaxWidth(width: Int) {
        maxWidth = width
    }

    fun getMaxWidth(): Int {
        return width - SystemTool.dip2px(context,10f)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            points.forEach {
                canvas.drawRoundRect(handleRect(it), radio / 2, radio / 2, getPaint())
            }
        }
    }

    private fun handleRect(point: Pointer?): RectF {
        point?.let {
            if (currentPos > getMaxWidth()) {
                point.rectF.left -= 2
                point.rectF.right -= 2
            }
            if (currentPos < point.rectF.left) {
                currentPos = point.rectF.left
            }
            if (!point.isAnimated) {
                point.rectF.top -= 3f
                point.rectF.bottom += 3f
                // Example with height 100 and volume 40: the target top is 30. The bar starts at
                // 50–50, and after 7 frames its top is 29, so it is snapped to 30–70 and marked
                // done.
                if (point.rectF.top < (height - point.realHeight) / 2) {
                    point.rectF.top = ((height - point.realHeight) / 2).toFloat()
                    point.rectF.bottom = (point.rectF.top + point.realHeight)
                    point.isAnimated = true
                }
            }
            return point.rectF
        }
        return point!!.rectF
    }

    fun doDraw() {
        indicator += DURATION_INVALIDATE
        // Adding 20 each tick from zero reaches 200 exactly on the tenth tick.
        if (indicator == DURATION_DRAW_RECT) {
            indicator = 0
            drawRect()
        }
        invalidate()
        // Reposts itself every 20 ms until stop() removes it. Once the view is detached, the post
        // waits for it to be attached again.
        postDelayed(drawTask, DURATION_INVALIDATE)
    }

    private fun drawRect() {
        val rect = RectF()
        if (points.size > 0) {
            // With radio 10, the first bar starts at 20 and each later one starts 20 px to the
            // right of the previous bar.
            rect.left = points[points.size - 1].rectF.left + radio * 2
        } else {
            rect.left = (radio * 2)
        }
        // Volume is clamped to between radio and the view height. With radio 10, a volume of 0
        // gives a 10 px bar.
        if (volume > height) {
            volume = height
        }
        if (volume < radio) {
            volume = radio.toInt()
        }
        rect.top = height.toFloat() / 2
        rect.right = rect.left + radio
        rect.bottom = rect.top
        val pointer = Pointer(false, volume, rect)
        points.add(pointer)
        // Drops the oldest bar once the row scrolls, so the bar count stays the same.
        if (currentPos > getMaxWidth()) {
            points.removeAt(0)
        }
    }

    fun stop() {
        removeCallbacks(drawTask)
        points.clear()
        invalidate()
        indicator = 0L
        currentPos = 0f
    }

    inner class Pointer(var isAnimated: Boolean, var realHeight: Int, var rectF: RectF)


    companion object {
        const val DURATION_DRAW_RECT = 200L
        const val DURATION_INVALIDATE = 20L
    }
}
