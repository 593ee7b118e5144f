/*
 * Maintains chat sessions backed by a local database and a server. Sessions are created per user
 * and app type and updated from messages, and their unread counts are computed or cleared.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.database.model.SessionItemModel;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;

import java.util.List;

public interface ISessionProcessor {
    public void calculateUnRead(List<SessionItemModel> sessionItemModelList);
    public SessionItemModel addNewSessionById(String userId, int appType);
    public void updateSessionByMessage(SimpleMsgModel msgModel, boolean updateTime);
    public void removeSessionFromDB(String sessionId);
    public void clearUnread(SessionItemModel sessionItemModel);
    public void loadSessionFromServer(String mobile);
    public void updateSessions();
}
