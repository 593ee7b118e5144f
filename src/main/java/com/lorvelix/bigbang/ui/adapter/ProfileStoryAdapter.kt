/*
 * Shows a profile's stories in a RecyclerView, with one placeholder row when the list is empty.
 * getItemCount and getItemViewType both switch on whether mData is empty, so the empty layout
 * appears as a single STORY_EMPTY row at position 0. onBindViewHolder then fills in either the
 * story text and a touch-click callback to mListener, or an empty message chosen by tab.
 * appendData grows the same mData list that the other methods read.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo

class ProfileStoryAdapter(var mContext: Context, var mData: MutableList<StoryInfo>, var tab: Int, var mListener: ItemClickViewListener?) :
        RecyclerView.Adapter<ProfileStoryAdapter.DeviceHolder>() {
    companion object {
        const val STORY_EMPTY = 0
        const val STORY_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder {
        return if (viewType == STORY_EMPTY) {
            DeviceHolder(CommonViewUtils.newInstance(parent, R.layout.layout_profile_item_empty_story))
        } else {
            DeviceHolder(CommonViewUtils.newInstance(parent, R.layout.layout_profile_item_story))
        }
    }

    /**
     * When the list was empty, the placeholder row must disappear, and a range insert would not
     * report that, so a full refresh is used instead. Otherwise, with 5 stories plus 3 new ones,
     * rows 5 to 7 are announced as inserted.
     */
    fun appendData(data: List<StoryInfo>) {
        val data_count = mData.size
        if (data_count == 0) {
            mData.addAll(data)
            notifyDataSetChanged()
        } else {
            mData.addAll(data)
            notifyItemRangeInserted(data_count, data.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mData.size == 0) {
            STORY_EMPTY
        } else STORY_ITEM
    }

    override fun getItemCount(): Int {
        return if (mData.size == 0) {
            //因为需要显示空布局，所以当列表内没有数据时，我们需要将其置为1，显示空布局项
            1
        } else mData.size
    }

    override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
        val itemView = holder.itemView
        if (getItemViewType(position) == STORY_ITEM) {
            val storyInfo: StoryInfo = mData[position]
            itemView.findViewById<TextView>(R.id.profile_tv_story_id)?.text = " id = ${storyInfo.storyId}  type = ${storyInfo.storyType}"
            itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    mListener?.onItemClick(position, storyInfo)
                }
            })
        } else {
            // Tab 0 gets the plain empty-story text, and any other tab value gets the
            // liked-stories empty text.
            if (tab == 0)
                itemView.findViewById<TextView>(R.id.story_tv_empty)?.text = itemView.context.getString(R.string.txt_story_empty)
            else
                itemView.findViewById<TextView>(R.id.story_tv_empty)?.text = itemView.context.getString(R.string.txt_story_like_empty)
        }
    }

    inner class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
