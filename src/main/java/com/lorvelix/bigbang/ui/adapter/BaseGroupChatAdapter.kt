/*
 * Adapts the shared chat adapter to group sessions: it reports session type 2, looks up
 * neighbouring messages through the IM manager's room handler, and sends message menus to a
 * GroupMsgAMenuController. After a menu action, the message is removed from the adapter with
 * removeByMsg. Avatar and nickname taps open account info only when a uid is present.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.controller.group.GroupMsgAMenuController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.listener.IMsgActionHandler
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import java.util.ArrayList

open class BaseGroupChatAdapter(mContext: Context, mMsgList: ArrayList<SimpleMsgModel>?) : BaseChatAdapter(mContext, mMsgList) {

    private val mMsgProvider = object:IMsgProvider{
        override fun getPreMsg(position: Int): SimpleMsgModel? = SimpleIMManager.getInst().roomHandler.getPreMsgByPos(position)

        // The lookup starts one entry back. For example, position 5 asks the room handler about
        // index 4, and position 0 passes -1.
        override fun getLastValidMsg(position: Int):SimpleMsgModel? = SimpleIMManager.getInst().roomHandler.getLastValidMsg(position - 1)

    }

    override fun getSessionType(): Int {
        return 2
    }

    override fun getMsgProvider(): IMsgProvider? {
        return mMsgProvider
    }

    override fun showMenuSendByMe(msgModel: SimpleMsgModel) {
        getMsgActionHandler()?.showMenuSendByMe(msgModel, object : ActionDialog.DialogActionListener{
            override fun onDialogActionBack(position: Int, data: Any?) {
                // Only a CommonDialogInfo with type 1 removes the message; any other choice leaves
                // the list unchanged.
                if (data is CommonDialogInfo && data.type == 1) {
                    removeByMsg(msgModel);
                }

            }
        })
    }

    override fun showMenuSendByPeer(msgModel: SimpleMsgModel) {
        getMsgActionHandler()?.showMenuSendByPeer(msgModel, object : ActionDialog.DialogActionListener{
            override fun onDialogActionBack(position: Int, data: Any?) {
                // This callback ignores the data it gets, so every action chosen in the peer menu
                // removes the message.
                removeByMsg(msgModel);
            }

        })
    }

    override fun onAvatarClick(uid: String?) {
        if (uid != null) {
            mAccountInfoHandler?.showAccountInfo(uid)
        }
    }

    override fun onNickNameClick(uid: String?) {
        if (uid != null)
            mAccountInfoHandler?.showAccountInfo(uid)
    }

    /**
     * The controller is created on first use with mContext and then reused for every later menu
     * call.
     */
    override fun getMsgActionHandler(): IMsgActionHandler? {
        if (mMsgActionHandler == null) {
            mMsgActionHandler = GroupMsgAMenuController(mContext)
        }
        return mMsgActionHandler
    }

}
