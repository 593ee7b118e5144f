/*
 * Handles actions on a chat message: reporting, remote deletion and saving. The menu it shows
 * depends on whether the message was sent by me or by a peer, and the message or listener may be
 * null.
 */
package com.lorvelix.bigbang.ui.listener

import android.content.Context

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.dialog.ActionDialog

/**
 * 长按操作类型, 根据不同消息类型可有不同操作
 */
interface IMsgActionHandler {

    fun reportMsg(context: Context, msgModel: SimpleMsgModel?)

    fun deleteRemoteMsg(id: String?)

    fun saveMsg(msgModel: SimpleMsgModel?)

    fun showMenuSendByMe(msgModel: SimpleMsgModel?, listener: ActionDialog.DialogActionListener?)

    fun showMenuSendByPeer(msgModel: SimpleMsgModel?, listener: ActionDialog.DialogActionListener?)
}
