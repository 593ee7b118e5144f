/*
 * Base for per-type notification handlers. match compares the incoming type with getNotifyType,
 * and handleNotification returns whatever processNotify reports.
 */
package com.lorvelix.bigbang.im.message.notification;

import com.lorvelix.bigbang.im.callback.INotificationHandler;
import com.lorvelix.bigbang.im.model.NotificationModel;

public abstract class BaseNotifyHandler implements INotificationHandler {

    @Override
    public boolean handleNotification(NotificationModel notifyModel) {
        return processNotify(notifyModel);
    }

    @Override
    public boolean match(int type) {
        return type == getNotifyType();
    }

    abstract int getNotifyType();

    abstract boolean processNotify(NotificationModel notifyModel);
}
