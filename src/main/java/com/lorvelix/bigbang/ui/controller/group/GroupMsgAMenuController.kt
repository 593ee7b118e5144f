/*
 * Picks the action menu for a message sent by another user in a group chat. Group owners, and
 * users whose role string from the room handler is "2", get the owner menu; everyone else gets the
 * parent's menu. In the owner menu, every choice passed on to the caller first triggers a remote
 * delete of the message by id. The class also offers a browse menu, a menu for other users' browse
 * items, and a fixed copy/remove dialog.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.content.Context
import android.text.TextUtils

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo

/**
 * 群聊功能
 */
class GroupMsgAMenuController(private val mContext: Context) : SimpleMsgAMenuController(mContext) {

    val TAG = "IMLogic#" + javaClass.simpleName

    override fun showMenuSendByPeer(msgModel: SimpleMsgModel?, listener: ActionDialog.DialogActionListener?) {

        // TextUtils.equals returns false for a null role, so a missing user info provider or role
        // falls through to the parent's menu.
        if (SimpleIMManager.getInst().roomHandler.isOwner
                || TextUtils.equals(SimpleIMManager.getInst().roomHandler?.userInfoProvider?.getUserRole(SimpleIMManager.getInst().myUid), "2")) {
            // Only positions that showMenuAsGroupOwner passes on reach this wrapper, so "copy" on
            // a text message never deletes anything.
            showMenuAsGroupOwner(msgModel, object : ActionDialog.DialogActionListener {
                override fun onDialogActionBack(position: Int, data: Any?) {
                    deleteRemoteMsg(msgModel?.id)
                    listener?.onDialogActionBack(position, data)
                }
            })
        } else {
            super.showMenuSendByPeer(msgModel, listener)
        }
    }


    fun showMenuSendByOtherBrowse(listener: ActionDialog.DialogActionListener) {
        val res = mContext.resources?.getStringArray(R.array.operate_menu_other_browse)
        mActionMenuController.showActionMenu(res, listener)
    }


    private fun showMenuAsGroupOwner(msgModel: SimpleMsgModel?, listener: ActionDialog.DialogActionListener) {
        // Non-text messages use the plain owner array and hand every position straight to the
        // listener.
        var res = mContext.resources?.getStringArray(R.array.operate_menu_group_owner)
        // Type 0 switches to the text variant: position 0 copies the content, position 1 goes on
        // (and so deletes), and any other position is dropped.
        if (null != msgModel && msgModel.type == 0) {
            res = mContext.resources?.getStringArray(R.array.operate_menu_group_owner_text)
        }
        mActionMenuController.showActionMenu(res, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                if (null != msgModel && msgModel.type == 0) {
                    when (position) {
                        0 -> copyItem(msgModel?.content)
                        1 -> listener.onDialogActionBack(position, data)
                    }
                } else {
                    listener.onDialogActionBack(position, data)
                }
            }
        })
    }


    /**
     * A null id falls back to the owner-browse array by calling this method once more with a
     * non-null id.
     */
    fun showMenuAsGroupOwnerBrowse(operate_menu: Int?, listener: ActionDialog.DialogActionListener) {
        if (operate_menu != null) {
            // Any exception from the resource lookup or menu display is swallowed, so the menu
            // simply does not appear.
            try {
                val array = mContext.resources?.getStringArray(operate_menu)
                mActionMenuController.showActionMenu(array, listener)
            } catch (e: Exception) {
            }
        } else {
            showMenuAsGroupOwnerBrowse(R.array.operate_menu_group_owner_browse, listener)
        }
    }

    /**
     * The dialog is built straight from ActionDialog, not through mActionMenuController, with ids
     * 0 for copy and 1 for remove.
     */
    public fun showMenuCopy(listener: ActionDialog.DialogActionListener) {
        val list = ArrayList<CommonDialogInfo>()
        list.add(CommonDialogInfo(0, mContext.resources?.getString(R.string.txt_copy)))
        list.add(CommonDialogInfo(1, mContext.resources?.getString(R.string.txt_remove)))
        val dialog = ActionDialog(mContext, list, listener)
        dialog.show()
    }

    override fun getSessionType(): Int {
        return 2
    }

}
