/*
 * Abstract RecyclerView adapter for a letter-sorted list. Each bound row shows its LetterModel
 * letter as a group header, or only a divider line when it continues the letter of the row above.
 * The first mHeadDataSize rows form a head block that never shows a letter. Subclasses create the
 * holders, usually through getItemView, and getPositionForSection maps an index letter to a row.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.lettersort.LetterModel

import org.jetbrains.anko.dip

abstract class SortBaseAdapter(
    var mLetterData: MutableList<out LetterModel>,
    var mListener: ItemClickViewListener?,
    var mHeadDataSize: Int? = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mLetterData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // A true result means the row is in the head block or repeats the letter above it, so the
        // header is hidden and the divider shown.
        if (compareSection(position)) {
            itemView.findViewById<TextView>(R.id.sort_tv_item_letter)?.visibility = View.GONE
            itemView.findViewById<View>(R.id.sort_view_item_line)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.sort_tv_item_letter)?.text =
                mLetterData[position].letter
            itemView.findViewById<TextView>(R.id.sort_tv_item_letter)?.visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.sort_view_item_line)?.visibility = View.GONE
        }
        // A touch click reports this row's position and its LetterModel to mListener, if one is
        // set.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                mListener?.onItemClick(
                    position, mLetterData[position]
                )
            }

        })

    }

    fun setLineMargin(itemView: View?, margin: Int) {
        if (itemView != null) {
            // The cast expects the divider's parent to be a LinearLayout; margin is in dp and dip
            // converts it to pixels.
            val lp = itemView.findViewById<View>(R.id.sort_view_item_line)?.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = itemView.context.dip(margin)
        }
    }

    fun getAdapterData(): MutableList<out LetterModel> {
        return mLetterData
    }

    fun getItemView(parent: ViewGroup, layoutId: Int): View {
        // Wraps the layoutId view in the shared sort row, so every item has the letter and divider
        // views that onBindViewHolder looks up.
        val itemWrapperView =
            CommonViewUtils.newInstance(parent, R.layout.layout_friend_item_sort)
        val container = itemWrapperView.findViewById<LinearLayout>(R.id.sort_item_container)
        container.addView(CommonViewUtils.newInstance(parent.context, layoutId))
        return itemWrapperView
    }


    /**
     * Example with mHeadDataSize 2: positions 0 and 1 return true, position 2 returns false and
     * shows its letter, and position 3 returns true only if its letter equals position 2's.
     */
    fun compareSection(position: Int): Boolean {
        return if (position < mHeadDataSize as Int) {
            true
        } else if (position == mHeadDataSize) {
            false
        } else {
            mLetterData[position].letter == mLetterData[position - 1].letter
        }
    }

    /**
     * A linear scan returns the first row whose letter equals section, or -1 when none does; head
     * rows are searched too.
     */
    fun getPositionForSection(section: String): Int {
        val count: Int = getItemCount()
        for (i in 0 until count) {
            if (mLetterData.get(i).letter == section) {
                return i
            }
        }
        return -1
    }
}
