/*
 * Drives the overlay shown while a voice clip is recorded, tracking elapsed seconds and an idle,
 * record or cancel state, and restyling the inflated layout rv to match. checkIsCancel compares
 * raw screen coordinates with a cached screen rectangle of the overlay and switches looks through
 * changeState. countDown advances the clock once per call and reveals the final ten-second
 * countdown. show and hide start and reset a session.
 */
package com.lorvelix.bigbang.ui.controller

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.view.VoiceView

class VoiceViewController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    companion object {
        //默认60秒
        const val DURATION_DEFAULT = 60
        const val STATE_IDLE = 0
        const val STATE_RECORD = 1
        const val STATE_CANCEL = 2
    }
    /**
     * Screen bounds of the overlay, built lazily by getRect. hide does not reset it, so it carries
     * over to the next session.
     */
    var rectF: RectF? = null
    //当前录制时间
    var time: Long = 0L
    //当前状态
    var vState: Int = STATE_IDLE

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_voice_view
    }


    override fun setViews() {
        //消费点击事件，避免传递到下层
        rv.setOnClickListener { _
            ->
        }
    }

    /**
     * A point inside the overlay's bounds keeps recording; a point outside it switches to the
     * cancel look.
     */
    fun checkIsCancel(rawX: Float, rawY: Float) {
        if (getRect()!!.contains(rawX, rawY)) {
            changeState(STATE_RECORD)

        } else {
            changeState(STATE_CANCEL)
        }

    }

    fun changeState(state: Int) {
        if (state == vState) return
        vState = state
        with(rv) {

            when (vState) {
                STATE_RECORD -> {
                    setBackgroundResource(R.drawable.bg_ff2c3037_round_corner_39)
                    // With 10 or more seconds left the circle stays hidden. At time 52 only 8
                    // remain, so the circle and the remaining-seconds label return and the delete
                    // icon is hidden.
                    if (DURATION_DEFAULT - time >= 10) {
                        findViewById<FrameLayout>(R.id.layout_circle).visibility = View.GONE
                    } else {
                        findViewById<FrameLayout>(R.id.layout_circle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_timeLeft).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                    }
                }
                STATE_CANCEL -> {
                    setBackgroundResource(R.drawable.bg_f14437_round_corner_39)
                    findViewById<FrameLayout>(R.id.layout_circle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_timeLeft).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

    }


    fun show() {
        // Applies the recording look through changeState, so the background and circle are
        // restored here.
        if (rv != null) {
            changeState(STATE_RECORD)
            rv.visibility = View.VISIBLE
            rv.findViewById<TextView>(R.id.tv_timeLeft).visibility = View.GONE
            rv.findViewById<VoiceView>(R.id.voice_draw).doDraw()
        }

    }

    fun hide() {
        time = 0L
        // vState is set directly rather than through changeState, so the same-state check does not
        // skip the next show's changeState(STATE_RECORD).
        vState = STATE_IDLE
        rv.visibility = View.GONE
        rv.findViewById<VoiceView>(R.id.voice_draw).stop()
    }

    /**
     * On the first call it builds the rectangle from rv's screen position plus view's width and
     * height; later calls return the cached instance.
     */
    private fun getRect(): RectF? {
        if (rectF == null) {
            val locations = IntArray(2)
            rv.getLocationOnScreen(locations)
            rectF = RectF(
                    locations[0].toFloat(),
                    locations[1].toFloat(),
                    (locations[0] + view.width).toFloat(),
                    (locations[1] + view.height).toFloat()
            )
            return rectF
        }
        return rectF
    }

    /**
     * Does nothing until getRect has built the rectangle. Only top and bottom follow rv's new
     * position; left and right are kept.
     */
    fun updateRect() {
        if (rectF == null)
            return
        val locations = IntArray(2)
        rv.getLocationOnScreen(locations)
        rectF?.top = locations[1].toFloat()
        rectF?.bottom = locations[1].toFloat() + view.height
    }

    /**
     * Adds one second and formats the label: time 5 gives "0:05" and time 12 gives "0:12". Returns
     * the seconds left out of DURATION_DEFAULT.
     */
    fun countDown(): Long {
        time++
        if (time < 10) {
            rv.findViewById<TextView>(R.id.tv_time).text = "0:0$time"
        } else {
            rv.findViewById<TextView>(R.id.tv_time).text = "0:$time"
        }
        val timeLeft = DURATION_DEFAULT - time
        if (timeLeft < 10) {
            rv.findViewById<FrameLayout>(R.id.layout_circle).visibility = View.VISIBLE
            // While cancelling, the delete icon stays in place of the label, but the label text
            // below is still updated.
            if (vState != STATE_CANCEL) {
                rv.findViewById<TextView>(R.id.tv_timeLeft).visibility = View.VISIBLE
                rv.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
            rv.findViewById<TextView>(R.id.tv_timeLeft).text = timeLeft.toString()
        }
        return timeLeft
    }
}
