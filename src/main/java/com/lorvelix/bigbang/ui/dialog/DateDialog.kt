/*
 * Builds a three-wheel date picker in the shared picker layout and keeps the chosen date in mYear,
 * mMonth and mDay, each 1-based. The start date comes from the selected string when it reads as a
 * usable date, and otherwise from the Builder's defaults. A change on the year or month wheel
 * rebuilds the day wheel through setDays, which also pulls mDay into that month's range.
 * Everything is built from init, so Builder values must be set before build().
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.WheelView
import com.lorvelix.common.dialog.CommonFragmentDialog

import java.util.Calendar

// 选择日期: year, month and day wheels; complete reports the date as yyyy-MM-dd
class DateDialog(private val mContext: Context?, private val builder: Builder) {
    private lateinit var mView: View
    private var mDialog: CommonFragmentDialog? = null
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_picker)
        mView.findViewById<TextView>(R.id.picker_tv_title)?.text = builder.title

        // A birthday that can't be read as yyyy-MM-dd falls back to the default date.
        val select = builder.selectDate?.split("-")?.mapNotNull { it.trim().toIntOrNull() }
        // mapNotNull drops parts that are not numbers, so a string like "1990-xx-05" leaves two
        // numbers and fails the size test. The day is not checked here because setDays clamps it,
        // so "2001-02-31" opens on 28 February 2001.
        if (select != null && select.size == 3 && select[0] in FIRST_YEAR..lastYear() && select[1] in 1..12) {
            mYear = select[0]
            mMonth = select[1]
            mDay = select[2]
        } else {
            // The Builder defaults are used as given, without the range checks applied to the
            // selected string.
            mYear = builder.year
            mMonth = builder.month
            mDay = builder.day
        }

        val years = ArrayList<String>()
        for (i in FIRST_YEAR..lastYear()) years.add(i.toString())
        val months = ArrayList<String>()
        // Months and days are shown zero-padded, so the month default is looked up by its padded
        // text, month 3 as "03".
        for (i in 1..12) months.add(String.format("%02d", i))
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setData(years)
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setDefaultString(mYear.toString())
        mView.findViewById<WheelView>(R.id.picker_wheel_2)?.setData(months)
        mView.findViewById<WheelView>(R.id.picker_wheel_2)?.setDefaultString(String.format("%02d", mMonth))
        setDays()

        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String?) {
                // A row that is not a number is ignored. Changing the year can change February, so
                // 29 February 2020 becomes the 28th after picking 2021.
                text?.toIntOrNull()?.let { mYear = it; setDays() }
            }
        })
        mView.findViewById<WheelView>(R.id.picker_wheel_2)?.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String?) {
                text?.toIntOrNull()?.let { mMonth = it; setDays() }
            }
        })
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String?) {
                // The wheel shows "05", which toIntOrNull reads as 5.
                text?.toIntOrNull()?.let { mDay = it }
            }
        })

        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        mView.findViewById<TextView>(R.id.picker_tv_cancel)?.setOnTouchListener(mTouchListener)
        mView.findViewById<TextView>(R.id.picker_tv_complete)?.setOnTouchListener(mTouchListener)
    }

    /**
     * The day wheel holds the days of the chosen month; a day past its end moves to the last one.
     */
    private fun setDays() {
        val calendar = Calendar.getInstance()
        // On a cleared calendar, only the year, the 0-based month and day 1 set next decide which
        // month is measured, hence mMonth - 1.
        calendar.clear()
        calendar.set(mYear, mMonth - 1, 1)
        // February 2024 gives 29 and February 2023 gives 28.
        val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // A 31 kept from a longer month becomes 30 in a 30-day month; the wheel row is then mDay -
        // 1, since rows start at 0.
        mDay = mDay.coerceIn(1, count)
        val days = ArrayList<String>()
        for (i in 1..count) days.add(String.format("%02d", i))
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setData(days)
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setDefault(mDay - 1)
    }

    fun show() {
        mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    interface DialogDateListener {
        fun onDialogDateBack(date: String)
    }

    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.picker_tv_cancel -> {
                    mDialog?.dismiss()
                }
                R.id.picker_tv_complete -> {
                    // Zero padding makes year 2005, month 3, day 7 report "2005-03-07".
                    builder.listener?.onDialogDateBack(String.format("%04d-%02d-%02d", mYear, mMonth, mDay))
                    mDialog?.dismiss()
                }
            }
        }
    }

    init {
        // Comes after mTouchListener, so that property is already set when initDialog attaches it
        // to the buttons.
        initDialog()
    }

    class Builder(val context: Context) {
        var title: String? = null
        var selectDate: String? = null
        var year = 2000
        var month = 1
        var day = 1
        var listener: DialogDateListener? = null

        fun setTitle(title: String?): DateDialog.Builder {
            this.title = title
            return this
        }

        /**
         * The date shown when no usable selected date is given.
         */
        fun setDefaultDate(year: Int, month: Int, day: Int): DateDialog.Builder {
            this.year = year
            this.month = month
            this.day = day
            return this
        }

        fun setSelectDate(date: String?): DateDialog.Builder {
            this.selectDate = date
            return this
        }

        fun setDateListener(listener: DialogDateListener?): DateDialog.Builder {
            this.listener = listener
            return this
        }

        fun build(): DateDialog {
            return DateDialog(context, this)
        }
    }

    companion object {
        const val FIRST_YEAR = 1900

        /**
         * Reads the device clock on each call, so the year wheel always ends at the current year,
         * inclusive.
         */
        fun lastYear() = Calendar.getInstance().get(Calendar.YEAR)
    }
}
