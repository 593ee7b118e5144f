/*
 * Binds a list of UserModel rows into a RecyclerView, each showing an avatar, a nickname and a
 * follow button styled from the account's relation string. Rows are supplied through clearData,
 * refreshData and appendData, and updateFollowStatus changes one row's relation and rebinds only
 * that row. When mType is 0, binding also shows how the follow came about and a newest/earlier
 * time label, found by comparing each row's follow ctime with mFanFirstCtimeLong. mHasAllRead and
 * mHasShowEarlier are written while position 0 binds and read by later positions, so the labels
 * come out right only when rows bind in order from the top. Taps on the row and on the follow area
 * both go to mItemListener with the position and the account.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.common.extension.toDateLong
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.utils.ContextUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.layout_item_user_list.view.*

class UserListAdapter(var mData: MutableList<UserModel>, var mItemListener: ItemClickViewListener?) :
        RecyclerView.Adapter<UserListAdapter.UserHolder>() {

    // 0 turns on the join-method and time labels in onBindViewHolder; any other value hides both.
    var mType = 0
    // Compared against each row's ctime after toDateLong; 0 means every row counts as already
    // read, so no time label is shown.
    var mFanFirstCtimeLong:Long = 0L
    // Set while binding position 0; once true, every later row hides its time label.
    var mHasAllRead:Boolean = false
    // Makes the earlier label appear on only one row; binding position 0 clears it.
    var mHasShowEarlier:Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val holder = UserHolder(CommonViewUtils.newInstance(
                parent, R.layout.layout_item_user_list))
        return holder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    fun refreshData(data: List<UserModel>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    // The old size is kept before adding, so the new range starts there: 10 rows plus 5 new ones
    // notifies an insert at 10 with count 5. An empty list gets a full refresh.
    fun appendData(data: List<UserModel>) {
        var size = mData.size
        mData.addAll(data)
        if (size == 0) {
            notifyDataSetChanged()
        } else
            notifyItemRangeInserted(size, data.size)
    }

    // Linear scan that updates only the first row whose uid matches; if none matches, nothing is
    // notified.
    fun updateFollowStatus(uid: String, relation: String?) {
        var isExist = -1
        for ((key, value) in mData.withIndex()) {
            if (value.account_info?.uid == uid) {
                value.account_info?.relation = relation
                isExist = key
                break
            }
        }
        if (isExist > -1)
            notifyItemChanged(isExist)
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val user = mData[position].account_info
        val followModel = mData[position].follow_info
        if (mType == 0) {
            var sourceType = followModel?.source_type
            // sourceType is used directly as an index into the follow_source array, and the source
            // text is appended after that title, so sourceType 2 yields titleArray[2] followed by
            // source.
            if (sourceType != null && sourceType > 0) {
                //设置加入方式
                with(holder.itemView) {
                    tv_join_method.visible()
                    var titleArray = ContextUtils.getContext().resources.getStringArray(R.array.follow_source)
                    var titleFormat = ContextUtils.getContext().getString(R.string.txt_follow_way_list)
                    tv_join_method.text = String.format(titleFormat, titleArray[sourceType] + followModel?.source)
                }
            }
            if (sourceType == null || sourceType == 0) {
                holder.itemView.tv_join_method.gone()
            }
            //每次刷新时，第一条需要重置mHasShowEarlier
            holder.itemView.tv_time.visible()
            var timeString = mData[position].follow_info?.ctime
            var ctimeLong: Long? = timeString?.toDateLong()
            // The first row sets the state for the whole list. With mFanFirstCtimeLong 1000 and a
            // first-row ctime of 1500, the row shows newest and mHasAllRead becomes false; a
            // first-row ctime of 1000 hides the label and marks everything read.
            if (position == 0) {
                mHasShowEarlier = false
                when {
                    (ctimeLong == null) -> {
                        //不处理
                    }
                    (0L == mFanFirstCtimeLong) -> {
                        holder.itemView.tv_time.gone()
                        mHasAllRead = true
                    }
                    (mFanFirstCtimeLong > ctimeLong) -> {
                        holder.itemView.tv_time.visible()
                        holder.itemView.tv_time.setText(R.string.txt_earlier)
                    }
                    (mFanFirstCtimeLong == ctimeLong) -> {
                        holder.itemView.tv_time.gone()
                        mHasAllRead = true
                    }
                    (mFanFirstCtimeLong < ctimeLong) -> {
                        holder.itemView.tv_time.visible()
                        mHasAllRead = false
                        holder.itemView.tv_time.setText(R.string.txt_newest)
                    }
                }
            } else {
                // Continuing the example, the first later row with a ctime of 1000 or less shows
                // earlier, the rows after it hide the label, and a later row with a ctime of 1200
                // also hides it.
                when {
                    (mHasAllRead) -> {
                        holder.itemView.tv_time.gone()
                    }
                    (ctimeLong == null) -> {
                        //不处理
                    }
                    (0L == mFanFirstCtimeLong) -> {
                        //第一个已读全部已读
                        holder.itemView.tv_time.gone()
                    }
                    (mFanFirstCtimeLong >= ctimeLong) -> {
                        if (!mHasShowEarlier) {
                            holder.itemView.tv_time.visible()
                            holder.itemView.tv_time.setText(R.string.txt_earlier)
                            mHasShowEarlier = true
                        } else {
                            holder.itemView.tv_time.gone()
                        }
                    }
                    else -> {
                        holder.itemView.tv_time.gone()
                    }
                }
            }
        } else {
            //其他类型不需要显示时间
            holder.itemView.tv_time.gone()
            holder.itemView.tv_join_method.gone()
        }

        if (user != null) {
            holder.itemView.user_item_iv_avatar?.loadCImgByDeftBorder(user.avatar)
            holder.itemView.user_item_tv_name?.text = user.nickname
            // Holders are recycled, so the follow button and arrow are hidden first and then shown
            // again only for the relation cases below.
            holder.itemView.user_item_fl_follow?.gone()
            holder.itemView.user_item_iv_arrow?.visibility = View.GONE
            var relation = user.relation
            if (relation != null) {
                // "1" and "3" use the selected state with no icon, "0" and "2" use the unselected
                // state with the follow icon, and any other value hides the button and shows the
                // arrow instead.
                when (relation) {
                    "1" -> {
                        //偶像
                        holder.itemView.user_item_fl_follow?.visible()
                        holder.itemView.user_item_fl_follow?.isSelected = true
                        holder.itemView.user_item_tv_follow?.drawLeft(null)
                        holder.itemView.user_item_tv_follow?.setText(R.string.txt_action_follow_it)
                    }
                    "0" -> {
                        //粉丝
                        holder.itemView.user_item_fl_follow?.visible()
                        holder.itemView.user_item_fl_follow?.isSelected = false
                        holder.itemView.user_item_tv_follow?.drawLeft(R.mipmap.ic_user_follow)
                        holder.itemView.user_item_tv_follow?.setText(R.string.txt_action_follow)
                    }
                    "2" -> {
                        holder.itemView.user_item_fl_follow?.visible()
                        holder.itemView.user_item_fl_follow?.isSelected = false
                        holder.itemView.user_item_tv_follow?.drawLeft(R.mipmap.ic_user_follow)
                        holder.itemView.user_item_tv_follow?.setText(R.string.txt_action_follow_each)
                    }
                    "3" -> {
                        holder.itemView.user_item_fl_follow?.visible()
                        holder.itemView.user_item_fl_follow?.isSelected = true
                        holder.itemView.user_item_tv_follow?.drawLeft(null)
                        holder.itemView.user_item_tv_follow?.setText(R.string.txt_action_follow_all)
                    }
                    else -> {
                        holder.itemView.user_item_iv_arrow?.visibility = View.VISIBLE
                    }
                }
            } else {
                holder.itemView.user_item_iv_arrow?.visibility = View.VISIBLE
            }
        }
        // Both listeners are replaced on every bind and keep the position and account from that
        // bind. The view passed to the listener, user_item_layout or user_item_fl_follow, tells
        // the receiver which area was tapped.
        holder.itemView.setOnTouchListener(object: OnClickEffectTouchListener(){
            override fun onTouchClick(view: View) {
                mItemListener?.onItemClick(position, user, holder.itemView.user_item_layout)
            }
        })
        holder.itemView.user_item_fl_follow?.setOnTouchListener(object: OnClickEffectTouchListener(){
            override fun onTouchClick(view: View) {
                mItemListener?.onItemClick(position, user, holder.itemView.user_item_fl_follow)
            }
        })
    }

    // Holds only the item view; the child views are reached through the synthetic accessors from
    // layout_item_user_list.
    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

// 显示并通知 VdsAgent
private fun View.visible() {
    // Private to this file; the arrow in onBindViewHolder sets its visibility directly, so those
    // changes are not reported to VdsAgent.
    visibility = View.VISIBLE
    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
}

// 隐藏并通知 VdsAgent
private fun View.gone() {
    visibility = View.GONE
    VdsAgent.onSetViewVisibility(this, View.GONE)
}
