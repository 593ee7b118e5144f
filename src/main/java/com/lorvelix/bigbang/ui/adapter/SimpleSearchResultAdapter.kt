/*
 * Feeds a list widget with Baidu map POI search results, one row per result showing its name.
 * setData swaps the whole list and asks the widget to redraw, and a null list counts as empty.
 * getView inflates a row only when no recycled view is offered and keeps its holder in the view
 * tag, so recycled rows skip the findViewById lookup.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelix.bigbang.R

class SimpleSearchResultAdapter : BaseAdapter {

    var mContext: Context
    private var mPoiInfos: List<PoiInfo>? = null


    fun setData(poiInfos: List<PoiInfo>?) {
        mPoiInfos = poiInfos
        notifyDataSetChanged()
    }


    constructor(mContext: Context, mPoiInfos: List<PoiInfo>?) : super() {
        this.mContext = mContext
        this.mPoiInfos = mPoiInfos
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var hold: SearchHolder
        var view: View
        if (convertView == null) {
            // Inflated without a parent, so the row's own root layout params from XML are not
            // applied.
            view = View.inflate(mContext, R.layout.layout_search_result_item_view, null)
            hold = SearchHolder(view)
            // The tag is what lets the recycled branch below cast back to the holder.
            view.tag = hold
        } else {
            view = convertView
            hold = convertView.tag as SearchHolder
        }
        val item = getItem(position)
        // getItem can return null, so this check covers both a null list and a non-POI value.
        if (item is PoiInfo) {
            hold.tvItem.text = item.name
        }

        return view
    }


    override fun getItem(position: Int): Any? {
        // Yields null when no list is set; getCount then reports 0, so the widget does not
        // normally ask for an item.
        return mPoiInfos?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return if (mPoiInfos == null) 0 else mPoiInfos!!.size
    }


    class SearchHolder(viewItem: View) {
        var tvItem: TextView

        init {
            tvItem = viewItem.findViewById(R.id.tv_item_name)
        }
    }


}
