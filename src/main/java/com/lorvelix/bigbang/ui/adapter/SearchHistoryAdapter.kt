/*
 * Lists saved search terms with a trailing clear-all row, and lets each term be picked or deleted.
 * getItemCount adds one row past the terms whenever data is non-empty, and getItemViewType marks
 * that last position as TYPE_HISTORY_CLEAR_ALL, so onCreateViewHolder inflates the clear layout
 * for it. Picking a term goes to the listener set through setOnItemClickListener. Deleting one
 * term or clearing all of them edits data directly and notifies the RecyclerView.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.growingio.android.sdk.autoburry.VdsAgent

class SearchHistoryAdapter(var mContext: Context?, var data: MutableList<String>)  : RecyclerView.Adapter<SearchHistoryAdapter.ContentHolder>() {

    companion object {
        const val TYPE_HISTORY_NORMAL = 10000
        const val TYPE_HISTORY_CLEAR_ALL = 10001
    }

    var listener : ItemClickViewListener?=null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        if (viewType == TYPE_HISTORY_CLEAR_ALL) {
            return ContentHolder(CommonViewUtils.newInstance(parent,R.layout.layout_search_history_clear_item))
        } else {
            return ContentHolder(CommonViewUtils.newInstance(parent,R.layout.layout_search_history_item))
        }
    }

    /**
     * With 3 terms this returns 4, the last row being clear-all; with no terms it returns 0, so
     * the clear-all row is hidden too.
     */
    override fun getItemCount(): Int {
        if (data.size > 0) {
            return data.size + 1
        }
        return data.size
    }

    fun setOnItemClickListener(listener: ItemClickViewListener) {
        this.listener = listener
    }


    /**
     * Deletes the term equal to key; when several entries match, the scan keeps the last matching
     * index.
     */
    internal fun notifyDataChange(key: String) {
        var dataIndex = 0
        var i = 0
        for (s in data) {
            if (key == s) {
                dataIndex = i
            }
            i++
        }
        // Removing the only term also drops the clear-all row, which takes the count from 2 to 0,
        // so two rows change and a full refresh is issued instead of a single removal.
        if (data.size == 1) {
            data.clear()
            notifyDataSetChanged()
        } else {
            data.removeAt(dataIndex)
            notifyItemRemoved(dataIndex)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) {
            TYPE_HISTORY_NORMAL
        } else {
            TYPE_HISTORY_CLEAR_ALL
        }
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView
        if(itemView != null) {
            val itemViewType = getItemViewType(position)
            when (itemViewType) {
                TYPE_HISTORY_NORMAL -> {
                    itemView.findViewById<TextView>(R.id.tv_search_history).text = data[position]
                    // The tag stores the term, so the click handlers below read it back from the
                    // view.
                    itemView.tag = data[position]
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            VdsAgent.onClick(this,v)
                            listener?.onItemClick(position, itemView.tag)
                        }
                    })
                    itemView.findViewById<ImageView>(R.id.delete_search_history).tag = data[position]
                    itemView.findViewById<ImageView>(R.id.delete_search_history).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            VdsAgent.onClick(this,v)
                            notifyDataChange(itemView.tag as String)
                        }
                    })
                }
                TYPE_HISTORY_CLEAR_ALL -> itemView.findViewById<TextView>(R.id.tv_search_history_clear).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        VdsAgent.onClick(this,v)
                        // Empties the backing list, so getItemCount becomes 0 and every row
                        // disappears, including this one.
                        data.clear()
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
