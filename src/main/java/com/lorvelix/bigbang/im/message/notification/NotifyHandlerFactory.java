/*
 * Maps a notification type from 0 to 6 to a new handler for that type and returns null for any
 * other value. Each call creates a fresh object; NotificationHandler keeps what it receives.
 */
package com.lorvelix.bigbang.im.message.notification;

import com.lorvelix.bigbang.im.callback.INotificationHandler;

public class NotifyHandlerFactory {

    public static INotificationHandler getHandlerByType(int type){
        switch (type){
            case 0:
                return new CommentNotifyHandler();
            case 1:
                return new PraiseNotifyHandler();
            case 2:
                return new ReplyNotifyHandler();
            case 3:
                return new JoinGroupNotifyHandler();
            case 4:
                return new RemoveMemberNotifyHandler();
            case 5:
                return new NewManagerNotifyHandler();
            case 6:
                return new ATNotifyHandler();
        }
        return null;
    }
}
