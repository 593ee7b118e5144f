/*
 * Shows country names in a list on top of SortBaseAdapter, passing it the same mutable list, the
 * item listener and the head data size.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.CountryInfo

class CountryAdapter(
        var mData: MutableList<CountryInfo>,
        mItemListener: ItemClickViewListener?,
        mHeadDataSize: Int? = 0
) : SortBaseAdapter(mData, mItemListener, mHeadDataSize) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CountryHolder(getItemView(parent, R.layout.layout_country_item))
    }

    fun appendData(data: List<CountryInfo>) {
        // Appends to the very list the base adapter also holds, then redraws every row.
        this.mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base binding runs first; the name text and line margin set here are applied after
        // it.
        super.onBindViewHolder(holder, position)
        val root = holder.itemView
        // The item is read from mData at the adapter position as given.
        val item = mData[position]
        root.findViewById<TextView?>(R.id.country_tv_item_name)?.also {
            it.text = item.countryName
        }
        setLineMargin(root, 17)
    }

    inner class CountryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
