/*
 * Drives the message list of a one-to-one chat on top of BaseChatAdapter. View types are chosen by
 * comparing each sender with the local user, and lookups of earlier messages go through IMUtils
 * over the message list. Long-press menus come from a SimpleMsgAMenuController created on first
 * use, and removing a message drops it from the list, deletes it from the database and posts an
 * event.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.text.TextUtils

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.controller.group.SimpleMsgAMenuController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.listener.IMsgActionHandler
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo

import java.util.ArrayList

import org.jetbrains.anko.internals.AnkoInternals

class SingleChatAdapter(mContext: Context, mMsgList: ArrayList<SimpleMsgModel>?)
    : BaseChatAdapter(mContext, mMsgList) {

    private val mMsgProvider = object : IMsgProvider {
        override fun getPreMsg(position: Int): SimpleMsgModel? {
            return IMUtils.getPreMsgByPos(mMsgList, position)
        }

        override fun getLastValidMsg(startPos: Int): SimpleMsgModel? {
            return IMUtils.getLastValidMsg(mMsgList, startPos)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null message list yields view type -1.
        var datas = mMsgList ?: return -1
        // One position past the last message, for example position 5 in a list of 5, gets its own
        // type 9999 instead of indexing out of range.
        if (datas.size == position) {
            return 9999
        }
        val msgModel = datas[position]
        // Own messages keep their type and peer messages are shifted by 300, so a peer message of
        // type 1 becomes 301 and gets a different layout.
        return if (TextUtils.equals(msgModel.senderId, mMyUid)) msgModel.type else msgModel.type + 300
    }

    override fun getMsgProvider(): IMsgProvider {
        return mMsgProvider
    }

    override fun getSessionType(): Int {
        return 1
    }

    override fun showMenuSendByMe(msgModel: SimpleMsgModel) {
        getMsgActionHandler()?.showMenuSendByMe(msgModel, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                // Only a CommonDialogInfo choice of type 1 deletes the message; other choices do
                // nothing here.
                if (data is CommonDialogInfo) {
                    if (data.type == 1) {
                        removeByMsg(msgModel)
                    }
                }
            }
        })
    }

    override fun showMenuSendByPeer(msgModel: SimpleMsgModel) {
        getMsgActionHandler()?.showMenuSendByPeer(msgModel, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                // Unlike the own-message menu, the peer menu is matched by the position of the
                // choice, with 0 meaning delete.
                if (position == 0) {
                    removeByMsg(msgModel)
                }
            }
        })
    }


    override fun removeByMsg(msgModel: SimpleMsgModel?) {
        // The base class removes the row first, then the database entry is deleted by id and
        // listeners are told with the same model.
        super.removeByMsg(msgModel)
        IMDataBaseHelper.getInst().removeMsgById(msgModel?.id)
        // 发送删除单聊消息的事件
        EventDispatcher.getInstance().postEvent("event_msg_removed_single", msgModel)
    }

    override fun onAvatarClick(uid: String?) {
        // The profile screen receives the tapped user id under "uid", which may be null.
        AnkoInternals.internalStartActivity(mContext, ProfileActivity::class.java, arrayOf("uid" to uid))
    }

    /**
     * Tapping a nickname does nothing in a one-to-one chat.
     */
    override fun onNickNameClick(uid: String?) {}


    override fun getMsgActionHandler(): IMsgActionHandler? {
        // Created on first request and kept in mMsgActionHandler, so both menus share one
        // controller.
        if (mMsgActionHandler == null) {
            mMsgActionHandler = SimpleMsgAMenuController(mContext)
        }
        return mMsgActionHandler
    }



}
