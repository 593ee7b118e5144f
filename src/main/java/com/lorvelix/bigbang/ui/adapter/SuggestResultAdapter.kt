/*
 * ListView adapter that shows the key of each map search suggestion in a single-text row. setData
 * swaps in the whole new list and calls notifyDataSetChanged so the list redraws.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.baidu.mapapi.search.sug.SuggestionResult
import com.lorvelix.bigbang.R

class SuggestResultAdapter(
    var mContext: Context, private var mSuggestList: List<SuggestionResult.SuggestionInfo>
) : BaseAdapter() {

    fun setData(suggestInfo: List<SuggestionResult.SuggestionInfo>) {
        mSuggestList = suggestInfo
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: SuggestHolder
        // A row is inflated only when the ListView offers no recycled view; the holder is kept in
        // the tag so reused views skip findViewById.
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_search_result_item_view, null)
            holder = SuggestHolder(view)
            view.tag = holder
        } else {
            holder = convertView?.tag as SuggestHolder
        }
        val item = getItem(position)
        // getItem is typed as Any, so the check is needed before key can be read.
        if (item is SuggestionResult.SuggestionInfo)
            holder.tvItem.text = item.key
        return view!!
    }

    override fun getItem(position: Int): Any {
        return mSuggestList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mSuggestList.size
    }

    class SuggestHolder(viewItem: View) {
        var tvItem: TextView = viewItem.findViewById(R.id.tv_item_name)
    }
}
