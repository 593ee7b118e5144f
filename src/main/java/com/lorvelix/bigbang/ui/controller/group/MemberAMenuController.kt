/*
 * Shows action menus for a group member that depend on the member's role, and carries out the
 * chosen action: making or removing a manager, removing a member, kicking a non-member, reporting
 * a user, or leaving the group. The public entry points pick a menu from the target's role string,
 * which they take from a member model or look up from the room's user info provider. Each menu's
 * listener maps the tapped position to a private action method. Actions call the room handler or
 * the IM manager and finish in async callbacks, where they post an event, pass the same event name
 * to the caller's IActionResultCallback, and sometimes show a toast.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.content.Context
import android.content.DialogInterface

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.controller.SimpleAMenuController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.model.GroupMemberModel
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.utils.DateUtils
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.model.BaseNetModel

/**
 * Holds a Context and uses it for string resources, dialogs and toasts, so it should not outlive
 * the screen that created it.
 */
class MemberAMenuController(private val mContext: Context) {
    /**
     * A single menu controller, created in init, shows every action menu in this class.
     */
    private val mActionMenuController: SimpleAMenuController


    init {
        mActionMenuController = SimpleAMenuController(mContext)
    }

    /**
     * Owner entry point that takes only a uid. The role is read synchronously from the room's user
     * info provider. The menus it leads to have no nickname or activeness subtitle, and making
     * someone a manager skips the confirmation dialog.
     */
    fun showOwnerActionMenu(uid: String, callBack: IActionResultCallback?) {
        val role = SimpleIMManager.getInst().roomHandler.userInfoProvider.getUserRole(uid)
        // "2" is a group manager, "1" a plain member
        when (role) {
            "2" -> showManagerMenuForOwner(uid, callBack)
            "1" -> showMemberMenuForOwner(uid, callBack)
            else -> showMenuOfStranger(uid)
        }
    }

    /**
     * Owner entry point that takes a member model. It trusts the role already stored in the model
     * instead of looking it up. These menus show "nickname + activeness" as a subtitle, and
     * promoting or demoting a manager first asks for confirmation.
     */
    fun showOwnerActionMenu(memberModel: GroupMemberModel.MemberListModel, callBack: IActionResultCallback?) {
        when (memberModel.role) {
            "2" -> showManagerMenuForOwner(memberModel, callBack)
            "1" -> showMemberMenuForOwner(memberModel, callBack)
            else -> showMenuOfStranger(memberModel.uid)
        }
    }

    /**
     * A manager can act only on plain members (role "1"). Any other role, including another
     * manager, falls through to the stranger menu.
     */
    fun showManagerActionMenu(memberModel: GroupMemberModel.MemberListModel, callBack: IActionResultCallback?) {
        if ("1" == memberModel.role) {
            showMenuActionForManager(memberModel, callBack)
        } else {
            showMenuOfStranger(memberModel.uid)
        }
    }

    /**
     * Same rule as the model overload, but the role comes from the live user info provider.
     */
    fun showManagerActionMenu(uid: String, callBack: IActionResultCallback?) {
        val role = SimpleIMManager.getInst().roomHandler.userInfoProvider.getUserRole(uid)
        if ("1" == role) {
            showMenuActionForManager(uid, callBack)
        } else {
            showMenuOfStranger(uid)
        }
    }

    /**
     * The positions follow the order of R.array.option_menu_group_manager: 0 removes the manager
     * role straight away with no dialog, and 1 reports. Other positions do nothing.
     */
    private fun showManagerMenuForOwner(uid: String?, callBack: IActionResultCallback?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_group_manager)
        mActionMenuController.showActionMenu(ss, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when (position) {
                    0 -> cancelManager(uid, callBack)
                    1 -> reportUser(uid)
                }
            }
        })
    }

    /**
     * If memberModel is null, the listener ignores every tap because of the let block.
     */
    private fun showManagerMenuForOwner(memberModel: GroupMemberModel.MemberListModel? = null, callBack: IActionResultCallback?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_group_manager)
        mActionMenuController.showActionMenu(ss, memberModel?.nickname + DateUtils.activeness(mContext, memberModel?.online_time), object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                memberModel?.let {
                    when (position) {
                        // The cancelManager method reference is only run from the confirmation
                        // dialog's OK button, so closing the dialog leaves the role unchanged.
                        0 -> cancelManagerDialog(it, callBack, this@MemberAMenuController::cancelManager)
                        1 -> reportUser(it.uid)
                    }
                }
            }
        })
    }

    private fun cancelManagerDialog(memberModel: GroupMemberModel.MemberListModel? = null, callBack: IActionResultCallback?, operation: (String, IActionResultCallback?) -> Unit) {
        // The member's nickname is put into the R.string.dialog_info_cancel_manager template.
        val str = String.format(mContext.resources.getString(R.string.dialog_info_cancel_manager), memberModel?.nickname)
        CommonFragmentDialog.Builder().setContent(str).setRightButton(R.string.txt_ok, DialogInterface.OnClickListener { dialog, which ->
            operation(memberModel!!.uid, callBack)
        }).setCancelable(true).build().show(mContext)
    }

    /**
     * Demoting means setting the role back to "1". Event, callback and toast happen only in
     * onSuccess, so a failed request gives no result here. The event name is also the action
     * string passed to the callback.
     */
    fun cancelManager(uid: String?, callBack: IActionResultCallback?) {
        SimpleIMManager.getInst().roomHandler.updateRole(uid, "1", object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                EventDispatcher.getInstance().postEvent("event_cancel_group_manager", uid)
                callBack?.onActionSuccess("event_cancel_group_manager")
                // Shown last and fetched asynchronously, so the toast can appear after the caller
                // has already handled the callback.
                showCancelManagerTipToast(uid)
            }
        })
    }

    /**
     * Fetches the user to get a current nickname for the toast. If the lookup fails, no toast is
     * shown.
     */
    private fun showCancelManagerTipToast(uid: String?) {
        SimpleIMManager.getInst().getUserById(uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                ToastUtils.show(mContext.resources.getString(R.string.format_manager_cancel_tip, user?.nickname), R.mipmap.ic_toast_success)
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {

            }
        })
    }

    private fun reportUser(uid: String?) {
        // The uid is wrapped in a ReportNewModel, and the report dialog takes over from there.
        val report = ReportNewModel(100, uid)
        ReportNewDialog(mContext).setReport(report).show()
    }

    /**
     * The positions follow R.array.option_menu_group_member: 0 promotes directly without a dialog,
     * 1 starts the kick flow, which asks for confirmation itself, and 2 reports.
     */
    private fun showMemberMenuForOwner(uid: String?, callBack: IActionResultCallback?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_group_member)
        mActionMenuController.showActionMenu(ss, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when (position) {
                    0 -> setManager(uid, callBack)
                    1 -> kickMember(uid, callBack)
                    2 -> reportUser(uid)
                }
            }
        })
    }

    private fun showMemberMenuForOwner(memberModel: GroupMemberModel.MemberListModel?, callBack: IActionResultCallback?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_group_member)
        mActionMenuController.showActionMenu(ss, memberModel?.nickname + DateUtils.activeness(mContext, memberModel?.online_time), object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                memberModel?.let {
                    when (position) {
                        // Unlike the uid overload, promotion here goes through a confirmation
                        // dialog before setManager runs.
                        0 -> setManagerWithDialog(it, callBack)
                        1 -> kickMember(it.uid, callBack)
                        2 -> reportUser(it.uid)
                    }
                }

            }
        })
    }


    /**
     * Uses R.array.option_menu_member_for_manager. Only positions 1 (kick) and 2 (report) are
     * handled, so tapping position 0 does nothing.
     */
    private fun showMenuActionForManager(memberModel: GroupMemberModel.MemberListModel?, callBack: IActionResultCallback?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_member_for_manager)
        mActionMenuController.showActionMenu(ss, memberModel?.nickname + DateUtils.activeness(mContext, memberModel?.online_time), object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                memberModel?.let {
                    when (position) {
                        1 -> kickMember(it.uid, callBack)
                        2 -> reportUser(it.uid)
                    }
                }
            }
        })
    }

    /**
     * Typed copy of the model overload without the subtitle; the same positions are handled and
     * position 0 is again ignored.
     */
    private fun showMenuActionForManager(uid: String?, callBack: IActionResultCallback?) {
        val ss: Array<String>? = mContext.resources?.getStringArray(R.array.option_menu_member_for_manager)
        mActionMenuController.showActionMenu(ss, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when (position) {
                    1 -> kickMember(uid, callBack)
                    2 -> reportUser(uid)
                }
            }
        })
    }

    /**
     * Builds a confirmation dialog, adding a title only when one is given. operation runs with the
     * member's uid only when the OK button is pressed. setCancelable(true) lets the user close the
     * dialog without any action.
     */
    private fun setDialogDecorate(memberModel: GroupMemberModel.MemberListModel, title: String?, content: String, callBack: IActionResultCallback?, operation: (String, IActionResultCallback?) -> Unit) {
        (if (title != null) CommonFragmentDialog.Builder().setTitle(title)
        else CommonFragmentDialog.Builder()).setContent(content).setRightButton(R.string.txt_ok, DialogInterface.OnClickListener { dialog, which ->
            operation(memberModel.uid!!, callBack)
        }).setCancelable(true).build().show(mContext)
    }

    private fun setManagerWithDialog(memberModel: GroupMemberModel.MemberListModel, callBack: IActionResultCallback?) {
        // The nickname is put into R.string.dialog_title_set_manager, and the body text comes from
        // R.string.dialog_info_set_manager.
        val title = String.format(mContext.getString(R.string.dialog_title_set_manager, memberModel.nickname))
        val content = mContext.getString(R.string.dialog_info_set_manager)!!
        setDialogDecorate(memberModel, title, content, callBack, this::setManager)
    }

    /**
     * Promotion sets the role to "2". Unlike cancelManager, success shows no toast; it only posts
     * event_set_group_manager and passes that same string to the callback.
     */
    private fun setManager(uid: String?, callBack: IActionResultCallback?) {
        SimpleIMManager.getInst().roomHandler.updateRole(uid, "2", object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                EventDispatcher.getInstance().postEvent("event_set_group_manager", uid)
                callBack?.onActionSuccess("event_set_group_manager")
            }
        })
    }

    /**
     * Looks up the user first so the confirmation can show the nickname. If the lookup fails,
     * nothing is shown and the member stays.
     */
    private fun kickMember(uid: String?, callBack: IActionResultCallback?) {
        SimpleIMManager.getInst().getUserById(uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                showKickMemberTip(user, callBack)
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {}
        })
    }

    private fun showKickMemberTip(user: SimpleUserModel?, callBack: IActionResultCallback?) {
        // A null user ends the flow silently, because the nickname and uid below are needed.
        if (user == null) {
            return
        }
        val mTipInfoList = ArrayList<CommonDialogInfo>()
        // The first entry, with value -1, holds the warning text. The second entry, with value 1,
        // is the OK action.
        mTipInfoList.add(CommonDialogInfo(-1, mContext.resources?.getString(R.string.format_remove_member_tip, user.nickname)))
        mTipInfoList.add(CommonDialogInfo(1, mContext.resources.getString(R.string.txt_ok)))
        val actionDialog = ActionDialog(mContext, mTipInfoList, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                // Only the OK entry, the second item whose value is 1, goes on to the removal
                // call. Tapping the warning text or dismissing the dialog does nothing.
                if (position == 1) {
                    performKickMember(user.uid, user.nickname, callBack)
                }
            }
        })
        actionDialog.show()
    }

    /**
     * Public so callers can remove a member without the confirmation flow. The nickname is passed
     * in because it is needed for the success toast, which needs no second lookup. The caller
     * hears event_remove_group_member.
     */
    fun performKickMember(uid: String, nickName: String, callBack: IActionResultCallback?) {
        SimpleIMManager.getInst().roomHandler.kickMember(uid, object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                EventDispatcher.getInstance().postEvent("event_remove_group_member", uid)
                callBack?.onActionSuccess("event_remove_group_member")
                ToastUtils.show(mContext.resources.getString(R.string.format_become_guest_tip, nickName), R.mipmap.ic_toast_success)
            }
        })
    }

    /**
     * Used for every role other than "1" or "2" (and, from a manager, also "2"). 0 kicks through
     * the IM manager rather than the room handler, and 1 reports.
     */
    private fun showMenuOfStranger(uid: String?) {
        val ss = mContext.resources?.getStringArray(R.array.option_menu_group_stranger)
        mActionMenuController.showActionMenu(ss, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when (position) {
                    0 -> kickStranger(uid)
                    1 -> reportUser(uid)
                }
            }
        })
    }

    /**
     * Sends a kick through SimpleIMManager.kickOff. No event is posted and no callback is told.
     * The only feedback on success is a toast, and failure or progress are ignored.
     */
    private fun kickStranger(uid: String?) {
        SimpleIMManager.getInst().kickOff(uid, object : ISendCallBack<Any> {
            override fun onSendSuccess(msgModel: Any?) {
                showKickSuccessTip(uid)
            }

            override fun onSendFailed(msgModel: Any?) {

            }

            override fun onSending(msgModel: Any?, process: Int) {

            }
        })
    }

    /**
     * Works like showCancelManagerTipToast, with the stranger-kicked text. If the lookup fails, no
     * toast is shown.
     */
    private fun showKickSuccessTip(uid: String?) {
        SimpleIMManager.getInst().getUserById(uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                ToastUtils.show(mContext.resources.getString(R.string.format_stranger_kicked_tip, user?.nickname), R.mipmap.ic_toast_success)
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {

            }
        })
    }

    /**
     * Only position 0 of R.array.operate_menu_group_quit leaves the group, and any other item just
     * closes the menu.
     */
    fun showExitGroupActionMenu(callBack: IActionResultCallback) {
        val ss = mContext.resources?.getStringArray(R.array.operate_menu_group_quit)
        mActionMenuController.showActionMenu(ss, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                if (position == 0) {
                    doQuit(callBack)
                }
            }
        })
    }

    private fun doQuit(callBack: IActionResultCallback?) {
        SimpleIMManager.getInst().roomHandler.quitGroup(object : CommonDisposeCallBack<Any>(null) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                // the caller reads the room before the event closes it
                callBack?.onActionSuccess("event_exit_group_page")
                // The payload is whatever the quit response carries in data, or null if the
                // response is null.
                EventDispatcher.getInstance().postEvent("event_exit_group_page", data?.data)
            }
        })
    }

    /**
     * Every action reports its result with the same string it posts on EventDispatcher.
     * onActionFailed has an empty default body, so implementers can override only onActionSuccess.
     */
    interface IActionResultCallback {
        fun onActionSuccess(action: String)
        fun onActionFailed(action: String) {

        }
    }
}
