/*
 * Handles "sys_notice_user" messages. The body is parsed into a Body and stored on the raw
 * message, which is then handed to notifyNewNotice; that method posts it as
 * "event_message_notify". The class is open so subclasses can override getAction and
 * notifyNewNotice while keeping processMsg's null check and body attachment.
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.message.handler.BaseMessageHandler
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.ui.ugc.browse.model.Body
import com.lorvelix.log.CommonLogger

/**
 * 系统消息
 */
open class SysMessageNoticeHandler(parser: IMessageParser) : BaseMessageHandler<Body>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * 获取action
     */
    override fun getAction(): String {
        return "sys_notice_user"
    }

    /**
     * 解析msg body数据
     */
    override fun parseBody(bodyStr: String?): Body {
        return mMessageParser.parseMessageBody(bodyStr, Body::class.java)
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: Body?): Boolean {
        // If either argument is null, the method logs and returns false without calling
        // notifyNewNotice.
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // This is an unchecked cast; only the raw type is verified at runtime.
        rawMsg as BaseMsgModel<Body>
        rawMsg.body = bodyModel

        // 通知新信息
        notifyNewNotice(rawMsg);

        return true
    }

    open fun notifyNewNotice(rawMsg: BaseMsgModel<*>?) {
        EventDispatcher.getInstance().postEvent("event_message_notify", rawMsg);
    }
}
