/*
 * Handles notifications whose type is 2 by posting the NotificationModel unchanged as
 * "event_new_reply_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * 收到新的回复通知
 *
 */

class ReplyNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理回复通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知新回复
        EventDispatcher.getInstance().postEvent("event_new_reply_notify", notify)

        // The method returns true on every call. A null notify is still posted.
        return true
    }

    override fun getNotifyType(): Int {
        return 2
    }
}
