/*
 * Bottom-sheet picker for a time of day, built from two wheels of zero-padded labels: hours 00 to
 * 23 and minutes 00 to 59, each followed by a localized unit string. Builder collects the title, a
 * preselected time and a callback, and build() constructs the dialog, which inflates and wires
 * everything at once through the init block. Nothing is read while the wheels turn. Tapping
 * complete reads both wheel texts, joins them with ':', passes the result to the builder's
 * listener and dismisses the dialog, while tapping cancel only dismisses it.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.lastSubstring
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.WheelView
import com.lorvelix.common.dialog.CommonFragmentDialog

// 选择时间
class TimeDialog(private val mContext: Context?, private val builder: Builder) {
    private lateinit var mView: View
    private var mDialog: CommonFragmentDialog? = null
    /**
     * Holds the labels shown by the hour wheel, for example "07" plus the hour text. mMinuteData
     * holds the minute labels in the same way.
     */
    private var mHourData: ArrayList<String>? = null
    private var mMinuteData: ArrayList<String>? = null

    private var mHour: String? = null
    private var mMinute: String? = null

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_picker)
        mHour = mContext?.resources?.getString(R.string.txt_hour)
        mMinute = mContext?.resources?.getString(R.string.txt_minute)

        mHourData = ArrayList<String>()

        for (i in 0..23) {
            val str = String.format("%02d", i)
            mHourData!!.add(str + mHour)
        }

        mMinuteData = ArrayList<String>()

        for (i in 0..59) {
            val str = String.format("%02d", i)
            mMinuteData!!.add(str + mMinute)
        }

        mView.findViewById<TextView>(R.id.picker_tv_title)?.text = builder.title
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setData(mHourData)
        // The middle wheel is hidden, so only the hour and minute wheels are used.
        mView.findViewById<WheelView>(R.id.picker_wheel_2)?.visibility = View.GONE
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setData(mMinuteData)

        // The expected form is "HH:mm", for example "08:30", which gives the defaults "08" plus
        // the hour text and "30" plus the minute text. Each part must be zero-padded to equal a
        // wheel label. A null value, or a string without ':', leaves the wheels at their own
        // defaults.
        val selectTime = builder.selectTime
        val hourMinuteArray = selectTime?.split(":")
        if (null != hourMinuteArray && hourMinuteArray.size > 1) {
            mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setDefaultString(hourMinuteArray[0] + mHour)
            mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setDefaultString(hourMinuteArray[1] + mMinute)
        }

        mDialog = CommonFragmentDialog.Builder()
            .setContentView(mView)
            .setCancelable(true)
            .setDialogBgResId(R.drawable.shape_transparent_bg)
            .build()

        // The select listeners are empty, and the values are read only when complete is tapped.
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setOnSelectListener { _, _ -> }
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setOnSelectListener { _, _ -> }

        mView.findViewById<TextView>(R.id.picker_tv_cancel)?.setOnTouchListener(mTouchListener)
        mView.findViewById<TextView>(R.id.picker_tv_complete)?.setOnTouchListener(mTouchListener)
    }

    fun show() {
        mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    interface DialogTimeListener {
        fun onDialogTimeBack(date: String)
    }

    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.picker_tv_cancel -> {
                    mDialog?.dismiss()
                }
                R.id.picker_tv_complete -> {
                    val hour = mView.findViewById<WheelView>(R.id.picker_wheel_1).selectedText
                    val minute = mView.findViewById<WheelView>(R.id.picker_wheel_3).selectedText
                    // The string is built from lastSubstring of each selected label, joined with
                    // ':', and it reaches the listener before the dialog is dismissed.
                    val time = hour.lastSubstring() + ":" + minute.lastSubstring()

                    builder.listener?.onDialogTimeBack(time)

                    mDialog?.dismiss()
                }
            }
        }
    }

    /**
     * This init block comes after mTouchListener because Kotlin runs initializers in declaration
     * order. If it were moved above, initDialog would attach a listener that has not been assigned
     * yet.
     */
    init {
        initDialog()
    }

    /**
     * title and selectTime are read once, during construction. The listener is read from this
     * builder on every complete tap, so changing it after build still takes effect.
     */
    class Builder(val context: Context) {
        var title: String? = null
        var selectTime: String? = null
        var listener: DialogTimeListener? = null

        fun setTitle(title: String?): TimeDialog.Builder {
            this.title = title
            return this
        }

        fun setSelectTime(time: String?): TimeDialog.Builder {
            this.selectTime = time
            return this
        }

        fun setTimeListener(listener: DialogTimeListener?): TimeDialog.Builder {
            this.listener = listener
            return this
        }

        /**
         * Construction runs initDialog right away, so the views are inflated here, and show() only
         * displays them.
         */
        fun build(): TimeDialog {
            return TimeDialog(context, this)
        }
    }
}
