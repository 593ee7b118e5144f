/*
 * setViews takes the room handler's cached group info, wires each row's click to the presenter,
 * and starts loadGroup; bindGroup writes the reply into the rows. Each edit goes through a
 * presenter call with a callback, and only on success does it update mGroup and the row, so local
 * state follows the server. The join approval switch instead flips at once and is turned back if
 * the call fails. Tag and join-distance choices come back through two listener objects kept as
 * fields.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.config.model.RoomConfigModel
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.GroupModel
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.manager.MyGroupManager
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.presenter.GroupManagePresenter
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.model.BaseNetModel

/**
 * The manage page of GroupSpaceActivity (owner and managers): avatar, name, description, tags,
 * join distance of a location room, join approval and recommended room; the owner can also
 * dismiss the room. Each row hands on to GroupManagePresenter.
 */
class GroupManageTabController(private val mActivity: FragmentActivity) : BaseTabViewController(mActivity) {

    /**
     * Created lazily in getControPresenter; every use goes through ?., so a click or load before
     * that call does nothing.
     */
    private var mManagePresenter: GroupManagePresenter? = null
    /**
     * Starts as the room handler's cached info and is replaced by each loaded group_info; the
     * callbacks edit its fields only after the server agrees.
     */
    private var mGroup: GroupInfoModel? = null
    /**
     * The configured join-distance option that matches the room; it is passed to selectJoinOption
     * as the current one.
     */
    private var mJoinOption: RoomConfigModel.RoomOptionModel? = null

    override fun onCreateLayoutId(): Int? = R.layout.layout_group_manage_tab

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mManagePresenter == null) {
            mManagePresenter = GroupManagePresenter(mActivity)
        }
        @Suppress("UNCHECKED_CAST")
        return mManagePresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        // setViews has already loaded once, so a later show reloads only when isExpire says so.
        if (isVisibleToUser && isExpire()) {
            loadGroup()
        }
    }

    /**
     * Null until a group is known; every presenter call receives that null as it is.
     */
    private fun groupId(): String? = mGroup?.group_id

    override fun setViews() {
        // Read once here; afterwards it changes only through bindGroup and the callbacks.
        mGroup = SimpleIMManager.getInst().roomHandler.groupInfo
        rv.findViewById<View>(R.id.manage_layout_avatar).setOnClickListener {
            mManagePresenter?.setGroupAvatar(groupId(), rv.findViewById<ImageView>(R.id.manage_iv_avatar))
        }
        rv.findViewById<View>(R.id.manage_layout_name).setOnClickListener {
            mManagePresenter?.setGroupName(groupId(), rv.findViewById<TextView>(R.id.manage_tv_name))
        }
        rv.findViewById<View>(R.id.manage_layout_desc).setOnClickListener {
            mManagePresenter?.setGroupDesc(groupId(), rv.findViewById<TextView>(R.id.manage_tv_desc))
        }
        rv.findViewById<View>(R.id.manage_layout_tags).setOnClickListener {
            // no tags yet is sent as none, so the first tag gets no leading comma
            mManagePresenter?.addGroupTags(groupId(), mGroup?.tags?.takeIf { it.isNotEmpty() }, mTagAddListener)
        }
        rv.findViewById<View>(R.id.manage_layout_join_option).setOnClickListener {
            mManagePresenter?.selectJoinOption(mJoinOption, mJoinOptionListener)
        }
        rv.findViewById<View>(R.id.manage_layout_recommend).setOnClickListener {
            chooseRecommend()
        }
        rv.findViewById<View>(R.id.manage_tv_dismiss).apply {
            // Ownership is checked once, when the views are set, and not again on reload.
            visibility = if (SimpleIMManager.getInst().roomHandler.isOwner) View.VISIBLE else View.GONE
            setOnClickListener { confirmDismiss() }
        }
        // The rows are filled only by bindGroup, so until this load succeeds they show the
        // layout's defaults.
        loadGroup()
    }

    private fun loadGroup() {
        mManagePresenter?.loadGroupInfo(object : CommonDisposeCallBack<GroupModel>(mManagePresenter) {
            override fun onSuccess(data: BaseNetModel<GroupModel>?) {
                bindGroup(data?.data)
            }
        })
    }

    private fun bindGroup(model: GroupModel?) {
        // A reply without group_info keeps the previous mGroup and redraws from it; with neither,
        // nothing is drawn.
        model?.group_info?.let { mGroup = it }
        val group = mGroup ?: return
        rv.findViewById<ImageView>(R.id.manage_iv_avatar).loadImage(group.avatar)
        rv.findViewById<TextView>(R.id.manage_tv_name).text = group.name
        rv.findViewById<TextView>(R.id.manage_tv_desc).text = group.intro
        rv.findViewById<TextView>(R.id.manage_tv_tags).text = group.tags
        // Only a location room has a join distance; its row shows the configured option that
        // matches the room's distance.
        if (group.group_type == 2) {
            // Options are matched by value against join_distance: join_distance 5000 picks the
            // option whose value is 5000. No match leaves mJoinOption null and the row text empty.
            mJoinOption = CommonCache.getInstance().configModel?.res_info?.sys_room_setting?.lbs_option
                    ?.firstOrNull { it.value == group.join_distance }
            rv.findViewById<View>(R.id.manage_layout_join_option).visibility = View.VISIBLE
            rv.findViewById<TextView>(R.id.manage_tv_join_option).text = mJoinOption?.name
        }
        rv.findViewById<CompoundButton>(R.id.manage_switch_verify).apply {
            // The listener is removed before isChecked is set, so drawing the loaded state does
            // not fire setJoinVerify and send a request.
            setOnCheckedChangeListener(null)
            // join_stat 0 means new members wait for approval
            isChecked = group.join_stat == 0
            setOnCheckedChangeListener { button, isChecked -> setJoinVerify(button, isChecked) }
        }
        rv.findViewById<TextView>(R.id.manage_tv_recommend).text = model?.recommend_group_info?.name
                ?: mActivity.getString(R.string.txt_empty)
    }

    private fun setJoinVerify(button: CompoundButton, isVerify: Boolean) {
        mManagePresenter?.setJoinVerify(groupId(), isVerify, object : CommonDisposeCallBack<Any>(mManagePresenter) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                // Only success updates the stored join_stat; the switch already shows the new
                // state.
                mGroup?.join_stat = if (isVerify) 0 else 1
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                super.onFailed(errCode, resp)
                // The same detach, set, reattach order as in bindGroup, so turning the switch back
                // does not send the opposite request.
                button.setOnCheckedChangeListener(null)
                button.isChecked = !isVerify
                button.setOnCheckedChangeListener { b, checked -> setJoinVerify(b, checked) }
            }
        })
    }

    /**
     * Kept as a field so that the instance handed to addGroupTags is the same one onDestroy
     * removes from event_group_tag_add.
     */
    private val mTagAddListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            // Only a String payload counts; its text is not used, because the tags are read again
            // from the room handler.
            if (obj is String) {
                // SetGroupTagsActivity has stored the full list in the room's group info
                val tags = SimpleIMManager.getInst().roomHandler.groupInfo?.tags
                mGroup?.tags = tags
                rv.findViewById<TextView>(R.id.manage_tv_tags).text = tags
            }
        }
    }

    private val mJoinOptionListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is RoomConfigModel.RoomOptionModel) {
                // The picked option is applied only after the server accepts it; on failure
                // mJoinOption and the row keep the old option.
                mManagePresenter?.setJoinOption(groupId(), obj, object : CommonDisposeCallBack<Any>(mManagePresenter) {
                    override fun onSuccess(data: BaseNetModel<Any>?) {
                        mJoinOption = obj
                        mGroup?.join_distance = obj.value
                        rv.findViewById<TextView>(R.id.manage_tv_join_option).text = obj.name
                    }
                })
            }
        }
    }

    /**
     * Picks one of my rooms (or none, id "0") as the room recommended to this room's visitors.
     */
    private fun chooseRecommend() {
        MyGroupManager.getInstance().getMyGroup(object : MyGroupManager.GroupBackListener {
            override fun backMyGroup(group: List<CommonDialogInfo>) {
                // Drops this room from the list so it cannot be its own recommendation; every
                // other entry stays, including the none choice.
                val choices = group.filter { it.id != groupId() }.toMutableList()
                ActionDialog(mActivity, choices, object : ActionDialog.DialogActionListener {
                    override fun onDialogActionBack(position: Int, t: Any?) {
                        // Only a CommonDialogInfo payload is applied; anything else the dialog
                        // passes back is ignored.
                        if (t is CommonDialogInfo) {
                            setRecommend(t)
                        }
                    }
                }).show()
            }
        })
    }

    private fun setRecommend(choice: CommonDialogInfo) {
        mManagePresenter?.setGroupRecommend(groupId(), choice.id, object : CommonDisposeCallBack<Any>(mManagePresenter) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                mGroup?.recommend_group_id = choice.id
                // The row shows the chosen entry's content, while its id is what gets stored and
                // sent.
                rv.findViewById<TextView>(R.id.manage_tv_recommend).text = choice.content
            }
        })
    }

    private fun confirmDismiss() {
        // Dismiss is sent only from the right button; the cancel button has no listener.
        CommonFragmentDialog.Builder()
                .setContentRes(R.string.groups_tip_dismiss)
                .setLeftButton(R.string.txt_cancel, null)
                .setRightButton(R.string.txt_ok) { _, _ -> mManagePresenter?.performGroupDismiss(groupId()) }
                .build()
                .show(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventDispatcher.getInstance().removeObserver("event_group_tag_add", mTagAddListener)
    }
}
