/*
 * Handles notifications whose type is 0 by posting the NotificationModel unchanged as
 * "event_new_comment_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * 收到新的评论通知
 *
 */

class CommentNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理评论通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知新评论
        EventDispatcher.getInstance().postEvent("event_new_comment_notify", notify)

        // The method returns true on every call. A null notify is posted as-is, with no check.
        return true
    }

    override fun getNotifyType(): Int {
        return 0
    }

}
