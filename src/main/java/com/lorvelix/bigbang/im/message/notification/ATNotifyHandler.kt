/*
 * Handles notifications whose type is 6 by posting the NotificationModel unchanged as
 * "event_at_group_notify".
 */
package com.lorvelix.bigbang.im.message.notification

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.NotificationModel

/**
 * @ 通知
 *
 */

class ATNotifyHandler : BaseNotifyHandler() {

    /**
     * 处理 @ 通知
     */
    override fun processNotify(notify: NotificationModel?): Boolean {
        // 通知@信息
        EventDispatcher.getInstance().postEvent("event_at_group_notify", notify)

        // True is returned for every input. A null notify is still posted.
        return true
    }

    override fun getNotifyType(): Int {
        return 6
    }

}
