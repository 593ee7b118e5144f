/*
 * Handles notifications whose type is 4 by posting the NotificationModel unchanged under the event
 * name "event_remove_member_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * 收到新的有成员离开通知
 *
 */

class RemoveMemberNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理成员离开通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知新的有成员离开
        EventDispatcher.getInstance().postEvent("event_remove_member_notify", notify)
        // There is no null check here. Any notify, null included, is posted, and the method
        // returns true.
        return true
    }

    override fun getNotifyType(): Int {
        return 4
    }

}
