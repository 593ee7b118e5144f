/*
 * Handles notifications whose type is 5 by posting the NotificationModel as it arrives, under
 * "event_new_manager_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * 收到新的管理员通知
 *
 */

class NewManagerNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理新管理员通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知新的管理员
        EventDispatcher.getInstance().postEvent("event_new_manager_notify", notify)
        // The notify is not checked for null. The result is always true, even for a null notify.
        return true
    }

    override fun getNotifyType(): Int {
        return 5
    }
}
