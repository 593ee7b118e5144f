/*
 * Builds each tag in code as a rounded TextView whose selected state drives both text colour and
 * background through state lists, and a click flips that state. Picks are not stored anywhere:
 * selectTag reads them back from the children on each call. onMeasure and onLayout run the same
 * row-breaking walk, the first to size the group and the second to place each row centred, so a
 * change to the rule must be made in both.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import org.jetbrains.anko.dip

/**
 * Lays its tags out in rows, each row centred, and lets the user pick any number of them. Every
 * pick or un-pick reports the picked tags, in list order, to the listener.
 */
class FlowLayoutAlign @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    interface OnTagChangeListener {
        fun update(tags: MutableList<String>)
    }

    /**
     * One 10dp gap is used both between tags in a row and between rows.
     */
    private val mSpacing = dip(10)
    private var mListener: OnTagChangeListener? = null

    val selectTag: MutableList<String>
        get() {
            val tags = ArrayList<String>()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Only TextView children count, so any other child is never reported.
                if (child.isSelected && child is TextView) tags.add(child.text.toString())
            }
            return tags
        }

    fun setTagListener(listener: OnTagChangeListener?) {
        mListener = listener
    }

    /**
     * Adds after the tags already shown and never clears them, so calling it twice shows each tag
     * twice.
     */
    fun addDataList(tags: MutableList<String>) {
        for (tag in tags) {
            addView(newTagView(tag))
        }
    }

    private fun newTagView(tag: String): TextView {
        val view = TextView(context)
        view.text = tag
        view.gravity = Gravity.CENTER
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        view.setPadding(dip(14), dip(6), dip(14), dip(6))
        // The first matching state wins, so the selected entry must come before the empty
        // catch-all; the background below follows the same rule.
        view.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(ContextCompat.getColor(context, R.color.c_ffffff), ContextCompat.getColor(context, R.color.c_333333))))
        val radius = dip(15).toFloat()
        val normal = GradientDrawable().apply {
            cornerRadius = radius
            setStroke(dip(1), ContextCompat.getColor(context, R.color.c_C5C5C5))
        }
        val selected = GradientDrawable().apply {
            cornerRadius = radius
            setColor(ContextCompat.getColor(context, R.color.c_22e6d6))
        }
        view.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selected)
            addState(intArrayOf(), normal)
        }
        view.setOnClickListener {
            it.isSelected = !it.isSelected
            mListener?.update(selectTag)
        }
        return view
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With no width limit, as in a horizontal scroller, every tag goes on one row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            // The first tag of a row never wraps, so a tag wider than the row still gets its own
            // row. With a 300 limit, a 30 gap and a row already 200 wide, an 80-wide tag needs 310
            // and starts the next row.
            if (rowWidth > 0 && !unbounded && rowWidth + mSpacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth)
                height += rowHeight + mSpacing
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += if (rowWidth > 0) mSpacing + w else w
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
        // Closes the last row after the loop; no gap is added below it.
        usedWidth = Math.max(usedWidth, rowWidth)
        height += rowHeight
        setMeasuredDimension(
                resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        val row = ArrayList<View>()
        var rowWidth = 0
        var rowHeight = 0
        var top = paddingTop
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            // Breaks rows on the laid-out width, with the same rule as onMeasure.
            if (row.isNotEmpty() && rowWidth + mSpacing + w > maxWidth) {
                layoutRow(row, rowWidth, maxWidth, top)
                top += rowHeight + mSpacing
                row.clear()
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += if (row.isEmpty()) w else mSpacing + w
            rowHeight = Math.max(rowHeight, child.measuredHeight)
            row.add(child)
        }
        // Places the last row; with no visible children the row is empty and nothing happens.
        layoutRow(row, rowWidth, maxWidth, top)
    }

    private fun layoutRow(row: List<View>, rowWidth: Int, maxWidth: Int, top: Int) {
        // Splits the free width evenly: a 200-wide row in 300 starts 50 in from the left padding,
        // and a row wider than the space starts at the padding.
        var left = paddingLeft + Math.max(0, (maxWidth - rowWidth) / 2)
        for (child in row) {
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth + mSpacing
        }
    }
}
