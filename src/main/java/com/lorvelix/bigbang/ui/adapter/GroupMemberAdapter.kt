/*
 * Backs a RecyclerView of group members, with a header row at position 0, one row per member at
 * positions 1 through the list size and, for a non-owner member, a footer row that opens the
 * exit-group menu. Adapter positions map to list indices by subtracting one, both in binding and
 * in click handlers. Ownership, roles, online members and pending join requests are all read from
 * SimpleIMManager's roomHandler, some once at construction and some on every bind. Member actions
 * and exiting go through one lazily created MemberAMenuController, whose callbacks change the
 * list, notify the adapter and write roles back to the room handler.
 */
package com.lorvelix.bigbang.ui.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.RequestJoinGroupListActivity
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.controller.group.MemberAMenuController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupMemberModel
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.utils.CollectionUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.jetbrains.anko.startActivity

/**
 * The constructor stores the caller's list itself, so removals made after a successful member
 * action also change that list.
 */
class GroupMemberAdapter(private val mActivity: FragmentActivity, private var mMemberList: ArrayList<GroupMemberModel.MemberListModel>) : RecyclerView.Adapter<GroupMemberAdapter.MemberHolder>() {

    /**
     * These three values are what getItemViewType returns, and both onCreateViewHolder and
     * onBindViewHolder switch on them to choose a layout and a binder.
     */
    var TYPE_HEADER_GROUP_MEMBER = 0
    var TYPE_NORMAL_GROUP_MEMBER = 1
    var TYPE_FOOTER_GROUP_MEMBER = 2

    /**
     * This counts the rows added to the member count: 1 for the header, plus 1 for the footer when
     * init finds a non-owner member. With 5 members, a non-owner member sees 7 rows and the owner
     * sees 6.
     */
    var mVirtualMemberCount = 1
    /**
     * This is set only in init and never refreshed. It decides whether member rows show the action
     * icon and how the last row's splitter is drawn.
     */
    var mOwner = false

    private var mMenuController: MemberAMenuController? = null
    /**
     * It runs after the exit-group menu action succeeds. It closes the current activity and opens
     * the group cover for the current group id, and does nothing if the activity is already
     * finishing.
     */
    private val mQuitActionListener = object : MemberAMenuController.IActionResultCallback {
        override fun onActionSuccess(action: String) {
            if (mActivity.isFinishing) {
                return
            }

            mActivity.finish()
            mActivity.startActivity<GroupCoverActivity>("group" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
        }
    }

    /**
     * Ownership is checked first, so an owner who also counts as a member never gets the footer
     * row.
     */
    init {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (roomHandler.isOwner) {
            mOwner = true
        } else if (SimpleIMManager.getInst().roomHandler.isMember) {
            mVirtualMemberCount++
        }
    }

    /**
     * An empty member list gives zero rows, which hides the header and footer as well.
     */
    override fun getItemCount(): Int {
        return if (CollectionUtils.isEmpty(mMemberList)) {
            0
        } else mMemberList.size + mVirtualMemberCount
    }

    /**
     * With 3 members, position 0 is the header, positions 1 to 3 are members and position 4 is the
     * footer. Any position past the list is treated as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER_GROUP_MEMBER
        } else if (position > 0 && position <= mMemberList.size) {
            TYPE_NORMAL_GROUP_MEMBER
        } else {
            TYPE_FOOTER_GROUP_MEMBER
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
        var view: View?
        if (viewType == TYPE_HEADER_GROUP_MEMBER) {
            view = CommonViewUtils.newInstance(parent, R.layout.layout_group_member_header)
        } else if (viewType == TYPE_NORMAL_GROUP_MEMBER) {
            view = CommonViewUtils.newInstance(parent, R.layout.layout_group_member_item)
        } else if (viewType == TYPE_FOOTER_GROUP_MEMBER) {
            view = CommonViewUtils.newInstance(parent, R.layout.layout_group_member_footer)
        } else {
            view = CommonViewUtils.newInstance(parent, R.layout.layout_group_member_item)
        }
        val viewHolder = MemberHolder(view!!)
        if (viewType == TYPE_NORMAL_GROUP_MEMBER) {
            // Only member rows get this listener. It reads the holder's position when the tap
            // happens rather than when the row was bound, so the index stays right after rows have
            // been removed. It ignores taps while the holder has no position.
            view.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
                        return
                    }
                    // Subtracting one skips the header: a tap at adapter position 3 opens the
                    // profile of mMemberList[2].
                    mActivity.startActivity<ProfileActivity>("uid" to mMemberList[viewHolder.adapterPosition - 1].uid)
                }

            })
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val itemType = getItemViewType(position)
        if (itemType == TYPE_HEADER_GROUP_MEMBER) {
            bindHeader(holder)
        } else if (itemType == TYPE_NORMAL_GROUP_MEMBER) {
            bindMember(holder, position)
        } else if (itemType == TYPE_FOOTER_GROUP_MEMBER) {
            bindFooter(holder)
        }
    }

    /**
     * The header always shows how many members are online. The pending-requests area is shown only
     * to the owner or a manager.
     */
    private fun bindHeader(holder: MemberHolder) {
        val tvOnlineCount = holder.itemView.findViewById<TextView>(R.id.tv_content)
        tvOnlineCount?.text = SimpleIMManager.getInst().roomHandler.membersOnLine.size.toString()

        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (!roomHandler.isOwner && !roomHandler.isManager) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_apply)?.visibility = View.GONE
            return
        }

        checkApplyCount(holder)

        // After the first check, the request count is re-read from groupInfo each time the
        // dispatcher fires event_group_apply_update.
        EventDispatcher.getInstance().observer("event_group_apply_update", mActivity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                checkApplyCount(holder)
            }

        })
    }

    private fun checkApplyCount(holder: MemberHolder) {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        // If groupInfo or its apply_num is null, the method returns before touching the views, so
        // the apply area keeps whatever visibility it already has.
        val applyCount = roomHandler.groupInfo?.apply_num ?: return

        holder.itemView.findViewById<LinearLayout>(R.id.ll_apply)?.visibility = View.VISIBLE
        holder.itemView.findViewById<LinearLayout>(R.id.ll_apply)?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                MobclickAgent.onEvent(v?.context, "event_click_my_checkin_box_roominfo_memberapply")
                mActivity.startActivity<RequestJoinGroupListActivity>()
            }

        })

        // A count of zero or less hides the badge and clears its text. A positive count shows the
        // number.
        if (applyCount <= 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_count)?.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_apply_count)?.text = ""
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_count)?.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_apply_count)?.text = applyCount.toString()
        }
    }

    private fun bindFooter(holder: MemberHolder) {
        holder.itemView.setOnClickListener {
            showExitGroupPop()
        }
    }

    private fun showExitGroupPop() {
        getMenuController()?.showExitGroupActionMenu(mQuitActionListener)
    }

    /**
     * Member rows are 1-based in the adapter, so position 1 binds mMemberList[0].
     */
    private fun bindMember(holder: MemberHolder, position: Int) {
        //head offset
        val memberModel = mMemberList[position - 1]
        val ivMemberAvatar = holder.itemView.findViewById<RoundImageView>(R.id.iv_member_avatar)
        ivMemberAvatar?.loadCImgByDeftBorder(memberModel.avatar)

        val tvRole = holder.itemView.findViewById<TextView>(R.id.tv_member_role)
        setRole(tvRole, memberModel.role)
        val tvNickname = holder.itemView.findViewById<TextView>(R.id.tv_member_name)
        tvNickname?.text = memberModel.nickname

        // The action icon is shown only to the owner, and never on the owner's own row. The member
        // model is stored in the icon's tag so the tap handler reads it from the view.
        if (mOwner && !TextUtils.equals(memberModel.uid, SimpleIMManager.getInst().myUid)) {
            holder.itemView.findViewById<ImageView>(R.id.iv_member_action)?.visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_member_action)?.tag = memberModel
            holder.itemView.findViewById<ImageView>(R.id.iv_member_action)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    // The model is taken from the tag when the tap happens, so a recycled holder
                    // that has been rebound acts on the member it now shows, at its current
                    // adapter position.
                    if (v != null && v.tag != null && v.tag is GroupMemberModel.MemberListModel && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        onMemberAction(v.tag as GroupMemberModel.MemberListModel, holder.adapterPosition)
                    }
                }

            })
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_member_action)?.visibility = View.GONE
        }

        checkOnline(holder.itemView.findViewById(R.id.iv_mark_corner), memberModel.uid)

        // The last member row, where position equals the list size, hides its splitter unless the
        // viewer is the owner.
        if (position == mMemberList.size && !mOwner) {
            holder.itemView.findViewById<View>(R.id.widget_splitter).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.widget_splitter).visibility = View.VISIBLE
        }
    }

    /**
     * One controller is created on first use and then shared by the exit-group menu and the member
     * menus.
     */
    private fun getMenuController(): MemberAMenuController? {
        if (mMenuController == null) {
            mMenuController = MemberAMenuController(mActivity)
        }
        return mMenuController
    }

    /**
     * posAction is the holder position when the menu opened, and it is the position notified after
     * the action succeeds. The role codes set here match the ones setRole understands: "2" shows
     * the manager label and "1" shows no label.
     */
    private fun onMemberAction(memberModel: GroupMemberModel.MemberListModel, posAction: Int) {
        val callBack = object : MemberAMenuController.IActionResultCallback {
            override fun onActionSuccess(action: String) {
                when (action) {
                    "event_cancel_group_manager" -> {
                        //取消管理员成功
                        memberModel.role = "1"
                        notifyItemChanged(posAction)
                    }

                    "event_set_group_manager" -> {
                        //设置管理员成功
                        memberModel.role = "2"
                        notifyItemChanged(posAction)
                    }

                    "event_remove_group_member" -> {
                        mMemberList.remove(memberModel)
                        notifyItemRemoved(posAction)
                    }
                }
                // This runs for every action that reports success, including removal. In that case
                // it writes back the role the member had before.
                SimpleIMManager.getInst().roomHandler.setRole(memberModel.uid, memberModel.role)
            }

        }
        // Within this adapter, this method is reached only from rows bound while mOwner was true.
        // So the manager menu appears only if the live isOwner check now disagrees with the value
        // read at construction.
        if (SimpleIMManager.getInst().roomHandler.isOwner) {
            // 群主
            getMenuController()?.showOwnerActionMenu(memberModel, callBack)
        } else {
            // 普通管理员
            getMenuController()?.showManagerActionMenu(memberModel, callBack)
        }
    }

    /**
     * Role "9" shows the creator label and "2" shows the manager label. Any other value hides the
     * label.
     */
    private fun setRole(tvRole: TextView, role: String) {
        if (TextUtils.equals(role, "9")) {
            tvRole.visibility = View.VISIBLE
            tvRole.setText(R.string.txt_creator_simple)
        } else if (TextUtils.equals(role, "2")) {
            tvRole.visibility = View.VISIBLE
            tvRole.setText(R.string.txt_manager_simple)
        } else {
            tvRole.visibility = View.GONE
        }
    }

    /**
     * This scans the online list on the IO scheduler and stops at the first matching uid. The
     * corner mark's visibility is then set on the main thread.
     */
    private fun checkOnline(ivOnline: ImageView, uid: String) {
        Observable.just(true)
                .map {
                    val roomHandler = SimpleIMManager.getInst().roomHandler
                    for (l in roomHandler.membersOnLine) {
                        if (TextUtils.equals(l.uid, uid)) return@map true
                    }
                    false
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it!!) {
                        ivOnline.visibility = View.VISIBLE
                    } else {
                        ivOnline.visibility = View.GONE
                    }
                }
    }

    /**
     * The holder keeps no view references, so each bind looks up its child views with
     * findViewById.
     */
    inner class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
