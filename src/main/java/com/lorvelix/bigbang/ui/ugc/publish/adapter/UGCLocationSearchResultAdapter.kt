/*
 * Backs a list of place search results in which each row shows a place name and, below it, the
 * address when there is one. setData swaps the list and asks the attached view to redraw. getCount
 * and getItem read that same nullable list, so a null list shows as empty. Row views are recycled,
 * and each keeps a SearchHolder in its tag, so a row is inflated and its views looked up only
 * once.
 */
package com.lorvelix.bigbang.ui.ugc.publish.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelix.bigbang.R

class UGCLocationSearchResultAdapter(var mContext: Context, private var mPoiInfos: List<PoiInfo>?) : BaseAdapter() {

    /**
     * Keeps the caller's list reference as given rather than copying it, then triggers a redraw.
     */
    fun setData(poiInfos: List<PoiInfo>?) {
        mPoiInfos = poiInfos
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        lateinit var holder: SearchHolder
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder cached in the tag; otherwise the tag must hold the SearchHolder set here.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_ugc_location, null)
            holder = SearchHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as SearchHolder
        }
        val `object` = getItem(position)
        if (`object` is PoiInfo) {
            holder.tvItem.text = `object`.name
            holder.tv_address.text = `object`.address
            // Rows are reused, so visibility is set both ways: without the VISIBLE branch, a row
            // hidden for an address-less place would stay hidden when reused for a place that has
            // one.
            if (TextUtils.isEmpty(`object`.address)) {
                holder.tv_address.visibility = View.GONE
            } else {
                holder.tv_address.visibility = View.VISIBLE
            }
        }
        return convertView!!
    }

    override fun getItem(position: Int): Any? {
        return mPoiInfos?.get(position)
    }

    override fun getCount(): Int {
        // Null and empty both count as zero rows, so getItem is not asked for rows of a null list.
        if (mPoiInfos.isNullOrEmpty()) {
            return 0
        }
        return mPoiInfos?.size!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class SearchHolder(viewItem: View) {
        var tvItem: TextView = viewItem.findViewById(R.id.tv_item_name)
        var tv_address: TextView = viewItem.findViewById(R.id.tv_address)

    }
}
