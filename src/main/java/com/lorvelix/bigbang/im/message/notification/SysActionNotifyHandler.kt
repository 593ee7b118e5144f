/*
 * Handles "sys_notice_func" messages. It reuses SysMessageNoticeHandler's parsing, null check and
 * body attachment, and changes only the event name, to "event_message_action_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel

/**
 * 一些通知消息
 */

class SysActionNotifyHandler(parser: IMessageParser) : SysMessageNoticeHandler(parser) {

    override fun getAction(): String {
        return "sys_notice_func"
    }

    override fun notifyNewNotice(rawMsg: BaseMsgModel<*>?) {
        // This runs only after the parent's processMsg has set the parsed Body on rawMsg.
        EventDispatcher.getInstance().postEvent("event_message_action_notify", rawMsg)
    }

}
