/*
 * Shows a list of Union items in a RecyclerView, each row inflated from ugc_item_union with a
 * fixed icon and the item's name. Callers feed items through bindData, which appends to the
 * backing list that getItemCount and onBindViewHolder read.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.model.Union

class UnionAdapter(context: Context) : RecyclerView.Adapter<UnionAdapter.ViewHolder>() {
    /**
     * Starts empty and is never reassigned here, so the non-null assertion in getItemCount holds.
     */
    private var data: MutableList<Union>? = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.ugc_item_union)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size!!
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item = data?.get(pos)
        holder.itemView.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(R.mipmap.ugc_icon_union)
        holder.itemView.findViewById<TextView>(R.id.tv_tag).text = item?.name
    }

    /**
     * Appends rather than replaces; a null list leaves data as it is.
     */
    fun bindData(newData: List<Union>?) {
        newData?.also { data?.addAll(newData) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
