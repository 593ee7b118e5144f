/*
 * Handles notifications whose type is 1 by posting the NotificationModel unchanged as
 * "event_new_praise_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * 收到新的赞通知
 *
 */

class PraiseNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理赞通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知新的赞
        EventDispatcher.getInstance().postEvent("event_new_praise_notify", notify)

        // True is always returned. A null notify is posted without any check.
        return true
    }

    override fun getNotifyType(): Int {
        return 1
    }

}
