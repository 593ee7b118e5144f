/*
 * Feeds a RecyclerView of group entries. When mGroupType is "group_type_album", every row uses one
 * album layout; otherwise each row's view type comes from the model's group_type, and 1000 picks
 * the create placeholder layout. Full binds go to GroupItemController or GroupItemAlbumController.
 * Partial binds carry a payload, either a GroupIMModel or the "location" marker, to their
 * bindIMView. IM state lives in the item controller's mIMData map keyed by group id, which the
 * changeStatus, save, get and clear methods share.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.slidehelper.ItemSlideAction
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.controller.group.GroupItemAlbumController
import com.lorvelix.bigbang.ui.controller.group.GroupItemController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.view.RoundRelativeLayout

import org.jetbrains.anko.dip

class GroupListAdapter(var mContext: Context, var mGroupType: String?, var mData: MutableList<GroupInfoModel>) : RecyclerView.Adapter<GroupListAdapter.GroupHolder>() {

    private val mItemController = GroupItemController()
    private val mItemAlbumController = GroupItemAlbumController()

    var mItemClickListener: ItemClickViewListener? = null
    var mHotTag: String? = null
    fun refreshLocation() {
        // Passing "location" as the payload routes every row through the payload overload of
        // onBindViewHolder, so only bindIMView runs instead of a full rebind.
        notifyItemRangeChanged(0, itemCount, "location")
    }

    fun refreshTag(tag: String?) {
        // This only stores the tag and issues no notify, so nothing is redrawn by this call.
        mHotTag = tag
    }

    fun refreshData(data: List<GroupInfoModel>) {
        // The list is cleared and refilled in place rather than reassigned, so mData stays the
        // same list object the adapter was built with.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun appendData(data: List<GroupInfoModel>) {
        val start = mData.size
        mData.addAll(data)
        // The row at start - 1 is rebound because only the last row gets a 15dp bottom margin. For
        // example, with 5 items plus 3 appended, rows 5 to 7 are inserted and row 4 is rebound so
        // its margin resets to 0.
        if (start == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(start, data.size)
            notifyItemChanged(start - 1)
        }
    }

    fun appendFirstData(data: GroupInfoModel) {
        mData.add(0, data)
        notifyItemInserted(0)
    }


    override fun onCreateViewHolder(parent: ViewGroup, type: Int): GroupHolder {
        // The album type ignores the view type and uses the same layout for every row.
        if (mGroupType == "group_type_album") {
            val itemView = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_album)
            return GroupHolder(itemView)
        }

        //是否是创建聊天室 占位图
        val itemView: View = if (type == 1000) {
            CommonViewUtils.newInstance(parent, R.layout.layout_group_item_create)

        } else {
            CommonViewUtils.newInstance(parent, R.layout.layout_group_item_mine)
        }
        return GroupHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // group_type doubles as the RecyclerView view type, so onCreateViewHolder and
        // onBindViewHolder both branch on it.
        return mData[position].group_type
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setItemListener(listener: ItemClickViewListener) {
        mItemClickListener = listener
    }


    fun changeStatus(imModel: GroupIMModel) {
        // The model is cached even when no row matches. If a row does match, it receives the model
        // as a payload for a partial refresh.
        mItemController.mIMData[imModel.groupId] = imModel
        val index = mData.indexOfFirst { groupInfoModel -> groupInfoModel.group_id == imModel.groupId }
        if (index != -1) notifyItemChanged(index, imModel)
    }

    fun saveIMModel(imModel: GroupIMModel) {
        mItemController.mIMData[imModel.groupId] = imModel
    }

    fun getIMModel(groupId: String): GroupIMModel? {
        return mItemController.mIMData[groupId]
    }

    fun clearIMModel() {
        mItemController.mIMData.clear()
    }


    override fun onBindViewHolder(holder: GroupHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind is requested, so the call is delegated to the
        // two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        val itemView = holder.itemView
        if (mData.size == 0) {
            return
        }

        if (mGroupType == "group_type_album") {
            // Only the first payload is passed on. Any further payloads merged into the same bind
            // are not read.
            mItemAlbumController.bindIMView(itemView, mData[position], payloads[0])
        } else {
            mItemController.bindIMView(itemView, mData[position], payloads[0])
        }
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val itemView = holder.itemView
        val groupItemModel = mData[position]
        if (mGroupType == "group_type_album") {
            mItemAlbumController.onBindViewHolder(itemView, position, groupItemModel, mItemClickListener)
        } else {
            if (getItemViewType(position) == 1000) {
                // The placeholder row has no controller binding and only reports clicks, with the
                // position and model captured at bind time.
                itemView.setOnTouchListener(object : OnClickEffectTouchListener(20) {
                    override fun onTouchClick(view: View?) {
                        mItemClickListener?.onItemClick(position, groupItemModel)
                    }
                })
            } else {
                mItemController.onBindViewHolder(itemView, position, mGroupType, groupItemModel, mItemClickListener)
                val itemLayoutParams = itemView.findViewById<RoundRelativeLayout>(R.id.item_group_layout).layoutParams as LinearLayout.LayoutParams
                // The last row gets 15dp of bottom spacing, except in discover lists. Every other
                // row is reset to 0 because recycled views keep the margin from their previous
                // binding.
                if (mGroupType != "group_type_discover" && position == mData.size - 1) {
                    itemLayoutParams.bottomMargin = mContext.dip(15)
                } else {
                    itemLayoutParams.bottomMargin = 0
                }
                // Reassigning layoutParams makes the view request a layout so the changed margin
                // takes effect.
                itemView.findViewById<RoundRelativeLayout>(R.id.item_group_layout).layoutParams = itemLayoutParams
            }
        }
    }


    /**
     * The holder is inner so it can use the adapter's mContext for the dip conversion of the slide
     * action width.
     */
    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemSlideAction {
        override fun getSlideView(): LinearLayout? {
            return itemView.findViewById<LinearLayout>(R.id.item_group_slide)
        }

        override fun getActionWidth(): Float {
            return mContext.dip(100).toFloat()
        }

    }
}
