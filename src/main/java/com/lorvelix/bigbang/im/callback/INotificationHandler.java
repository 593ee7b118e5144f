/*
 * Handles notification models whose integer command it matches, returning a boolean.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.NotificationModel;

public interface INotificationHandler {
    public boolean handleNotification(NotificationModel msgModel);

    boolean match(int cmd);
}
