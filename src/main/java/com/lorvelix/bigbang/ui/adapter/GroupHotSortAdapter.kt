/*
 * Lists hot categories as a flat run of header rows and tag rows, using each model's type as the
 * RecyclerView view type. Type 1 inflates the header layout with its divider, and any other type
 * inflates the tag layout. Tapping a tag row opens GroupListActivity for that tag.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.activity.group.GroupListActivity
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupHotSortModel

import org.jetbrains.anko.startActivity

/**
 * 热门界面
 */
class GroupHotSortAdapter(var mContext: Context, var mData: List<GroupHotSortModel>) : RecyclerView.Adapter<GroupHotSortAdapter.HotSortHolder>() {
    inner class HotSortHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotSortHolder {
        return if (viewType == 1) {
            val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_sort)
            HotSortHolder(view)
        } else {
            val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_sort_tag)
            HotSortHolder(view)
        }
    }

    override fun getItemCount() = mData.size
    /**
     * The model's type is used directly as the view type, so creation and binding both depend on 1
     * meaning a header row.
     */
    override fun getItemViewType(position: Int) = mData[position].type
    override fun onBindViewHolder(holder: HotSortHolder, position: Int) {
        val view = holder.itemView
        val sortModel = mData[position]
        if (getItemViewType(position) == 1) {
            //分类名称
            view.findViewById<TextView>(R.id.item_group_hot_sort_title)?.text = sortModel.tag

            //分割线
            if (position == 0 || position == mData.size - 1)
                // The divider is hidden on the first and last rows and shown elsewhere. With 5
                // items, positions 0 and 4 hide it. The else branch is needed because recycled
                // holders keep their old visibility.
                view.findViewById<View>(R.id.item_group_hot_sort_line)?.visibility = View.GONE
            else
                view.findViewById<View>(R.id.item_group_hot_sort_line)?.visibility = View.VISIBLE
        } else {
            //具体分类
            view.findViewById<TextView>(R.id.item_group_hot_sort_name)?.text = sortModel.tag
            view.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View) {
                    // The tag string is passed as the extra named tag, taken from the model
                    // captured at this bind.
                    mContext.startActivity<GroupListActivity>("tag" to sortModel.tag)
                }
            })
        }
    }
}
