/*
 * Handles notification type 3, which NotifyHandlerFactory maps to this class. It posts the whole
 * notification as "event_new_join_notify" and always reports it handled.
 */
package com.lorvelix.bigbang.im.message.notification;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.model.NotificationModel;

public class JoinGroupNotifyHandler extends BaseNotifyHandler {
    @Override
    boolean processNotify(NotificationModel notifyModel) {
        EventDispatcher.getInstance().postEvent("event_new_join_notify" , notifyModel);
        return true;
    }

    @Override
    int getNotifyType() {
        return 3;
    }
}
