/*
 * Handles IM messages whose action is "system_notice_user". The body string is parsed into a
 * SystemNoticeBodyModel through the shared parser, and processMsg then posts only that parsed
 * body, not the raw message, under "event_system_notice".
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SystemNoticeBodyModel
import com.lorvelix.log.CommonLogger

/**
 * 系统消息
 */

class SystemNoticeHandler(parser: IMessageParser) : BaseMessageHandler<SystemNoticeBodyModel>(parser) {

    /**
     * Log tag built from the runtime class name, giving "IMLogic#SystemNoticeHandler".
     */
    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * 获取action
     */
    override fun getAction(): String {
        return "system_notice_user"
    }

    /**
     * 解析msg body数据
     */
    override fun parseBody(bodyStr: String?): SystemNoticeBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SystemNoticeBodyModel::class.java)
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SystemNoticeBodyModel?): Boolean {
        // If either the raw message or the body model is null, the method logs, returns false and
        // posts no event.
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // 通知新的系统消息
        notifyNewSystemNotice(bodyModel);

        return true
    }

    private fun notifyNewSystemNotice(bodyModel: SystemNoticeBodyModel) {
        EventDispatcher.getInstance().postEvent("event_system_notice", bodyModel);
    }
}
