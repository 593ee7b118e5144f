/*
 * Handles "notification_user" messages. The body is parsed into a Body and attached back onto the
 * raw message, and the whole message is then posted as "event_receive_notify". A body whose type
 * is 3 also posts the bare Body as "event_new_join_notify" before that.
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.message.handler.BaseMessageHandler
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.ui.ugc.browse.model.Body
import com.lorvelix.log.CommonLogger

/**
 * 新的提醒
 *
 */

class NewNotifyHandler(parser: IMessageParser) : BaseMessageHandler<Body>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * 获取action
     */
    override fun getAction(): String {
        return "notification_user"
    }

    /**
     * 解析msg body数据
     */
    override fun parseBody(bodyStr: String?): Body {
        return mMessageParser.parseMessageBody(bodyStr, Body::class.java)
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: Body?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // Because of generic erasure, this cast only checks the raw BaseMsgModel type at runtime.
        // It lets the parsed Body be stored, so subscribers receive the message with its body
        // filled in.
        rawMsg as BaseMsgModel<Body>
        rawMsg.body = bodyModel

        // For example, type 3 gives two posts, join first and then receive. Any other type gives
        // only the receive post.
        if (bodyModel.type == 3) {
            // 进群提醒
            EventDispatcher.getInstance().postEvent("event_new_join_notify", bodyModel);
        }

        // 通知新信息
        receiveNewNotify(rawMsg);

        return true
    }

    /**
     * 通知有新的提醒
     */
    private fun receiveNewNotify(notify: BaseMsgModel<*>) {
        EventDispatcher.getInstance().postEvent("event_receive_notify", notify);
    }
}
