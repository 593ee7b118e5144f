/*
 * Runs a press-and-hold voice recorder panel: once audio permissions are granted, pressing the
 * record view starts the recording engine and a one-second tick, sliding the finger above the
 * view's top edge marks the take for cancelling, and releasing stops it. The touch listener, the
 * handler tick and the engine callbacks share mStatus and mTime, and changeStatus redraws the tip,
 * timer and wave views from them. A finished take goes to mListener only while mStatus is still
 * STATUS_RECORD. clearRecordStatus is the reset used on release, timeout, error and show.
 */
package com.lorvelix.bigbang.ui.controller

import android.Manifest
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.czt.mp3recorder.engine.RecordEngine
import com.czt.mp3recorder.inter.IRecordListener
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.permission.PermissionWrapHandler
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.ISendMsgListener
import com.lorvelix.bigbang.ui.view.RecordView
import com.lorvelix.bigbang.ui.view.RecordWaveView
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.bigbang.utils.ToastUtils

class RecordViewController(viewGroup: ViewGroup, private var mListener: ISendMsgListener?) : BaseViewController(viewGroup) {
    /**
     * Cached screen Y of the record view's top edge; a value below 1 means it has not been
     * measured yet.
     */
    var mRecordViewY: Float = 0f
    /**
     * Wall-clock millis of the last ACTION_DOWN, used to measure how long the press was held.
     */
    var mDownTime: Long = 0
    var mRectF: RectF? = null
    /**
     * Ticks counted since the press; it is shown in the timer and sent as the take's duration.
     */
    var mTime: Int = 0
    var mStatus: Int = STATUS_IDLE

    /**
     * Handler() binds to the Looper of the thread that builds the controller, so ticks run there.
     * Because countDown redraws before it increments, the timer shows 0 through 59, and the tick
     * that finds mTime at 60 resets everything about 60 s after the press.
     */
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MESSAGE_WHAT) {
                if (mTime >= DURATION_DEFAULT) {
                    clearRecordStatus()
                    removeMessages(MESSAGE_WHAT)
                } else {
                    countDown()
                }
            }
        }
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_record_container
    }

    override fun setViews() {
        checkPermission()
    }

    private fun checkPermission() {
        // The touch listener is attached only once RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
        // granted; if the rationale fails, the panel hides and the record view never reacts.
        EventDispatcher.getInstance().postEvent("event_check_permission", PermissionWrapHandler(
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionRationalListener {
                    override fun onResultSuccess(requestCode: Int) {
                        initListener()
                    }

                    override fun onRationalFailed(requestCode: Int, results: IntArray) {
                        hide()
                        ToastUtils.show(R.string.tip_permission_failed)
                    }
                }
        ))
    }

    private fun initListener() {
        // The progress maximum is DURATION_DEFAULT, the same limit the handler tick enforces on
        // mTime.
        rv.findViewById<RecordView>(R.id.record_view)?.setMax(DURATION_DEFAULT)
        rv.findViewById<RecordView>(R.id.record_view)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mDownTime = System.currentTimeMillis()
                        mStatus = STATUS_RECORD
                        recordVoice()
                        countDown()
                    }
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        val time = System.currentTimeMillis()
                        // A hold under one second is thrown away with a toast, and it sets
                        // STATUS_IDLE first so onRecordComplete ignores that take. A cancelled
                        // take is only reset, and a release before 60 s stops recording normally.
                        // At 60 s or later nothing happens here, because the handler tick does the
                        // reset.
                        if (time - mDownTime < 1000) {
                            ToastUtils.show(R.string.tip_record_cancel)
                            mStatus = STATUS_IDLE
                            clearRecordStatus()
                        } else if (mStatus == STATUS_CANCEL) {
                            clearRecordStatus()
                        } else if (time - mDownTime < DURATION_DEFAULT * 1000) {
                            clearRecordStatus()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // 手指移到录音控件上方时切换为取消状态
                        if (getRecordY() < event.rawY) {
                            if (mStatus != STATUS_RECORD && mStatus != STATUS_IDLE) {
                                mStatus = STATUS_RECORD
                                rv.findViewById<RecordView>(R.id.record_view)?.setRecordStatus(true)
                                changeStatus()
                            }
                        } else {
                            if (mStatus != STATUS_CANCEL && mStatus != STATUS_IDLE) {
                                mStatus = STATUS_CANCEL
                                rv.findViewById<RecordView>(R.id.record_view)?.setRecordStatus(false)
                                changeStatus()
                            }
                        }
                    }
                }
                return true
            }
        })
    }

    // 获取录音控件的y坐标
    private fun getRecordY(): Float {
        // The top is measured on first use only; a view whose top lies at a y below 1 is measured
        // again on every call.
        if (mRecordViewY < 1F) {
            val location = IntArray(2)
            rv.findViewById<RecordView>(R.id.record_view).getLocationOnScreen(location)
            mRecordViewY = location.get(1).toFloat()
        }
        return mRecordViewY
    }

    private fun getRect(): RectF? {
        if (mRectF == null) {
            // Screen bounds of the record view, cached after the first call: a view at (100, 1500)
            // sized 200x200 gives RectF(100, 1500, 300, 1700).
            val location = IntArray(2)
            rv.findViewById<RecordView>(R.id.record_view).getLocationOnScreen(location)

            val left = location.get(0).toFloat()
            val top = location.get(1).toFloat()
            val right = (location.get(0) + rv.findViewById<RecordView>(R.id.record_view).width).toFloat()
            val bottom = (location.get(1) + rv.findViewById<RecordView>(R.id.record_view).height).toFloat()
            mRectF = RectF(left, top, right, bottom)
        }
        return mRectF
    }

    fun countDown() {
        // Redraws with the current count before incrementing, so the first call from ACTION_DOWN
        // shows 0 and leaves mTime at 1.
        changeStatus()
        mTime++
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, 1000)
    }

    fun changeStatus() {
        // The tip text follows the status, and any status other than idle or record is drawn as
        // cancel in the c_ff4800 colour.
        when (mStatus) {
            STATUS_IDLE -> {
                rv.findViewById<TextView>(R.id.record_tv_tip)?.text = rv.context?.getString(R.string.tip_count_down_start)
                rv.findViewById<TextView>(R.id.record_tv_tip)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_333333))
            }
            STATUS_RECORD -> {
                rv.findViewById<TextView>(R.id.record_tv_tip)?.text = rv.context?.getString(R.string.tip_count_down)
                rv.findViewById<TextView>(R.id.record_tv_tip)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_333333))
            }
            else -> {
                rv.findViewById<TextView>(R.id.record_tv_tip)?.text = rv.context?.getString(R.string.tip_count_down_cancel)
                rv.findViewById<TextView>(R.id.record_tv_tip)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_ff4800))
            }
        }

        if (mStatus == STATUS_IDLE) {
            rv.findViewById<TextView>(R.id.record_tv_time)?.visibility = View.GONE
            rv.findViewById<RecordWaveView>(R.id.record_wave_view)?.visibility = View.INVISIBLE
        } else {
            rv.findViewById<TextView>(R.id.record_tv_time)?.visibility = View.VISIBLE
            rv.findViewById<TextView>(R.id.record_tv_time)?.text = rv.context?.getString(R.string.txt_count_down_time)?.let { String.format(it, mTime) }
            rv.findViewById<RecordWaveView>(R.id.record_wave_view)?.visibility = View.VISIBLE
        }

        // The timer switches to c_ff4800 while cancelling or once 10 or fewer seconds remain:
        // mTime 49 leaves 11 and keeps c_333333, while mTime 50 leaves 10 and switches.
        if (mStatus != STATUS_CANCEL && (DURATION_DEFAULT - mTime) > 10) {
            rv.findViewById<TextView>(R.id.record_tv_time)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_333333))
        } else {
            rv.findViewById<TextView>(R.id.record_tv_time)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_ff4800))
        }
    }

    private fun recordVoice() {
        CommonUtil.vibratorOnce()
        rv.findViewById<RecordView>(R.id.record_view)?.startAnim()
        rv.findViewById<RecordWaveView>(R.id.record_wave_view)?.startAnim()
        RecordEngine.getInstance().startRecord(object : IRecordListener {
            override fun calculateVolume(db: Int?) {
                if (db != null) {
                    // Volume is divided by ten before it drives the wave view, so 45 gives 4.5;
                    // null readings are skipped.
                    val step = db / 10.0f
                    rv.findViewById<RecordWaveView>(R.id.record_wave_view).initMode(step)
                }
            }

            override fun onRecordError(error: String?) {
                // An engine error resets all recording state and closes the panel.
                clearRecordStatus()
                hide()
            }

            override fun onRecordComplete(path: String?) {
                // Only takes that are still in STATUS_RECORD when this callback arrives are sent,
                // with the tick count as their duration.
                if (mStatus == STATUS_RECORD) {
                    val info = ImageInfo()
                    info.duration = mTime.toLong()
                    info.path = path
                    mListener?.sendMessage(3, info)
                    hide()
                }
            }
        })
    }

    fun clearRecordStatus() {
        // Stops the engine, zeroes the counter, drops every pending tick (a null token removes all
        // messages), resets both views and redraws the idle tip.
        RecordEngine.getInstance().stopRecord()
        mTime = 0
        mStatus = STATUS_IDLE
        mHandler.removeCallbacksAndMessages(null)
        rv.findViewById<RecordView>(R.id.record_view)?.resetStatus()
        rv.findViewById<RecordWaveView>(R.id.record_wave_view)?.stopAnim()
        changeStatus()
    }

    fun show() {
        rv.visibility = View.VISIBLE
        clearRecordStatus()
    }

    fun hide() {
        // Hiding leaves the recording state as it is; show resets it when the panel opens again.
        rv.visibility = View.GONE
    }

    companion object {
        const val DURATION_DEFAULT = 60
        const val MESSAGE_WHAT = 100
        const val STATUS_IDLE = 0
        const val STATUS_RECORD = 1
        const val STATUS_CANCEL = 2
    }

}
