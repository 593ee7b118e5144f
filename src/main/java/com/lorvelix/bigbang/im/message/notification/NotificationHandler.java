/*
 * Handles "notification_user" packets by parsing the body into a NotificationModel and passing it
 * to per-type handlers. Handlers sit in a static list shared by every instance. When no handler
 * there reports success, NotifyHandlerFactory supplies a new one for the type, which is called at
 * once and kept in the list.
 */
package com.lorvelix.bigbang.im.message.notification;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.INotificationHandler;
import com.lorvelix.bigbang.im.message.handler.BaseMessageHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.NotificationModel;
import com.lorvelix.log.CommonLogger;

import java.util.ArrayList;
import java.util.List;

public class NotificationHandler extends BaseMessageHandler<NotificationModel> {


    private static final String TAG = "IMLogic#" + NotificationHandler.class.getSimpleName();

    /**
     * Static, so handlers added by any instance are reused by all. The list starts empty and only
     * grows, in handleNotify.
     */
    private static final List<INotificationHandler> mNotifyHandlers = new ArrayList<>();

    public NotificationHandler(IMessageParser messageParser) {
        super(messageParser);
    }

    @Override
    protected NotificationModel parseBody(String body) {
        return mMessageParser.parseMessageBody(body, NotificationModel.class);
    }

    @Override
    protected String getAction() {
        return "notification_user";
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, NotificationModel body) {
        if (msg == null || body == null) {
            CommonLogger.i(TAG, "processMsg msg is empty");
            return false;
        }
        return handleNotify(body);
    }

    private boolean handleNotify(NotificationModel notifyModel) {
        boolean result = false;
        // Every matching handler is called, and result keeps only the last one's answer.
        for (INotificationHandler iNotificationHandler : mNotifyHandlers) {
            if (iNotificationHandler.match(notifyModel.getType())) {
                result = iNotificationHandler.handleNotification(notifyModel);
            }
        }
        // Reached when nothing matched or the last match returned false. For a type the factory
        // does not know, such as 7, it returns null and the method reports false.
        if (!result) {
            INotificationHandler newHandler =
                    NotifyHandlerFactory.getHandlerByType(notifyModel.getType());
            if (newHandler != null) {
                result = newHandler.handleNotification(notifyModel);
                mNotifyHandlers.add(newHandler);
            }
        }
        return result;
    }
}
