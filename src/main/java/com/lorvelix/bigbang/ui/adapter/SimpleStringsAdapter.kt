/*
 * Fills a list widget with a fixed array of strings, one text row each. The array is set only in
 * the constructor, so the content never changes and no redraw call is needed. getView reuses
 * recycled rows by keeping a holder in each view's tag.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.lorvelix.bigbang.R

class SimpleStringsAdapter : BaseAdapter {

    private var mContext: Context
    private var mStrings: Array<String>


    constructor(mContext: Context, mStrings: Array<String>) : super() {
        this.mContext = mContext
        this.mStrings = mStrings
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var hold: StringItemHolder
        var view: View
        if (convertView == null) {
            // Inflated without a parent view, so root layout params from the row XML are dropped.
            view = View.inflate(mContext, R.layout.layout_simple_strings_item_view, null)
            hold = StringItemHolder(view)
            view.tag = hold
        } else {
            view = convertView
            // The cast relies on every row having been created by the branch above, which sets the
            // tag.
            hold = convertView.tag as StringItemHolder
        }
        var item = getItem(position)
        // getItem returns the array element directly, so this check only narrows the type for
        // assignment.
        if (item is String) {
            hold.tvItem.text = item
        }

        return view
    }

    override fun getItem(position: Int): Any {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return mStrings[position];
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mStrings.size
    }


    class StringItemHolder(itemView: View) {
        var tvItem: TextView

        init {
            tvItem = itemView.findViewById(R.id.tv_item_name)
        }
    }
}
