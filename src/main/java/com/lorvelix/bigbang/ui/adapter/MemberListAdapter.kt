/*
 * Lists room members in a ListView, each row showing an avatar, nickname and role label. Tapping a
 * row opens that user's account dialog and records an analytics event. setData copies the given
 * list and redraws. A list of exactly 100 members gets one extra row of a second view type holding
 * a fixed tip: getCount adds that row, getItemViewType marks positions from 100 on as the tip
 * type, and getView inflates and fills the matching layout. Roles are fetched from the
 * IUserInfoProvider at bind time, not stored in the models.
 */
package com.lorvelix.bigbang.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.dialog.AccountDialog
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.growingio.android.sdk.autoburry.VdsAgent
import com.umeng.analytics.MobclickAgent

class MemberListAdapter(private val mActivity: Activity, private val mRoleProvider: IUserInfoProvider) : BaseAdapter() {
    /**
     * The adapter owns this copy of the members. setData clears and refills it, so later changes
     * to the caller's list do not show here until setData is called again.
     */
    private val mMemberList = ArrayList<SimpleUserModel>()
    private val TYPE_VIEW_MEMBER = 0x00
    private val TYPE_VIEW_EXCEED = 0x01
    /**
     * Must equal the number of distinct values getItemViewType can return, which is two. ListView
     * uses this count to keep a separate recycle pool for each type.
     */
    private val TYPE_VIEW_COUNT = 2

    fun setData(list: List<SimpleUserModel>) {
        this.mMemberList.clear()
        this.mMemberList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        return mMemberList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val type = getItemViewType(position)
        if (type == TYPE_VIEW_MEMBER) {
            val holder: MemberHolder
            // A recycled view is reused only when its tag holds a holder of the expected type.
            // Otherwise a fresh row is inflated.
            if (convertView == null || convertView.tag !is MemberHolder) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_member_list_item_layout, null)
                holder = MemberHolder(convertView)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as MemberHolder
            }
            val model = getItem(position) as SimpleUserModel
            holder.itemView.apply {
                findViewById<RoundImageView>(R.id.iv_member_avatar).loadCImgByDeftBorder(model.avatar)
                findViewById<TextView>(R.id.tv_member_name).text = model.nickname
                // The role is looked up by uid on every bind, so a changed role shows on the next
                // redraw.
                findViewById<TextView>(R.id.tv_member_role).setRole(mRoleProvider.getUserRole(model.uid))

                // The listener is replaced on each bind and captures this row's model. A recycled
                // row therefore opens the dialog for the member it now shows.
                setOnTouchListener(object : OnClickEffectTouchListener() {
                    override fun onTouchClick(v: View?) {
                        AccountDialog.Builder(context).setUid(model.uid).build()
                        MobclickAgent.onEvent(v?.context, "event_click_my_checkin_box_roominfo_memberlist")
                    }
                })
            }
        } else if (type == TYPE_VIEW_EXCEED) {
            val holder: MemberExceedHolder
            if (convertView == null || convertView.tag !is MemberExceedHolder) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_member_online_exceed_max, null)
                holder = MemberExceedHolder(convertView)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as MemberExceedHolder
            }
            // The tip row reads no member data, so getItem is never called for position 100.
            holder.itemView.findViewById<TextView>(R.id.tv_item_content).setText(R.string.txt_member_exceed_tip)
        }
        // Non-null here because getItemViewType returns only the two handled types, and each
        // branch assigns convertView.
        return convertView!!
    }

    // role "9" is the creator, "2" a manager
    private fun TextView.setRole(role: String?) {
        // Any other value, including null, hides the label. Each visibility change is also passed
        // to VdsAgent.
        if (TextUtils.equals(role, "9")) {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            setText(R.string.txt_creator_simple)
        } else if (TextUtils.equals(role, "2")) {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            setText(R.string.txt_manager_simple)
        } else {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        }
    }

    // a full list of 100 members gets an extra row with the exceed tip
    override fun getCount(): Int {
        val size = mMemberList.size
        // Example: 100 members give 101 rows, the last being the tip. 99 members give 99 rows and
        // no tip.
        return if (size == 100) size.inc() else size
    }

    override fun getViewTypeCount(): Int {
        return TYPE_VIEW_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < 100) TYPE_VIEW_MEMBER else TYPE_VIEW_EXCEED
    }

    /**
     * The holders only keep the row view, so child views are looked up with findViewById on each
     * bind.
     */
    class MemberHolder(val itemView: View)
    class MemberExceedHolder(val itemView: View)
}
