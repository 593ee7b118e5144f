/*
 * Keeps one row per chat peer in the IM database and announces every change through
 * EventDispatcher. Incoming single messages arrive through a subscription made in the constructor
 * and go to updateSessionByMessage, which updates the preview fields and the unread count and then
 * saves the session. clearUnread takes the count back, and calculateUnRead turns a list into one
 * total event. loadSessionFromServer and updateSessions store the server's list and then post a
 * refresh event. Listeners keep the unread total from the +n and -n deltas this class posts.
 */
package com.lorvelix.bigbang.im.processor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvelix.bigbang.base.database.RealmHelper;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.IMConstants;
import com.lorvelix.bigbang.im.IMUtils;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.ISessionProcessor;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SessionItemModel;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseSessionModel;
import com.lorvelix.bigbang.im.model.SessionListModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.core.SimplifyRequestCallBack;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.model.BaseNetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The single-chat sessions (the messages tab's chat list): one session per peer, kept in the IM
 * database and updated by every message sent or received; the list screens follow the session
 * events it posts.
 */
public class SessionProcessor implements ISessionProcessor {

    private static final String TAG = "IMLogic#" + SessionProcessor.class.getSimpleName();

    /**
     * parser is the app's JSON parser, the one HttpRequestManager reads the session list with.
     */
    public SessionProcessor(Gson parser) {
        // A received message updates its session: last message, time and unread count.
        EventDispatcher.getInstance().observerForever("event_new_single_message", (event, obj) -> {
            // Received messages always pass updateTime true; events whose payload is not a
            // SimpleMsgModel are ignored.
            if (obj instanceof SimpleMsgModel) {
                updateSessionByMessage((SimpleMsgModel) obj, true);
            }
        });
    }

    @Override
    public void calculateUnRead(List<SessionItemModel> sessionItemModelList) {
        // Posts the sum instead of returning it; a null list posts 0, and unread counts of 2, 0
        // and 5 post 7.
        int total = 0;
        if (sessionItemModelList != null) {
            for (SessionItemModel session : sessionItemModelList) {
                total += session.getMUnreadCnt();
            }
        }
        EventDispatcher.getInstance().postEvent("event_session_all_unread", total);
    }

    @Override
    public SessionItemModel addNewSessionById(String userId, int appType) {
        // The new session has an empty preview and a time in seconds; it is saved before the event
        // is posted.
        SessionItemModel session = new SessionItemModel(userId, appType, "", System.currentTimeMillis() / 1000);
        IMDataBaseHelper.getInst().saveToDbSync(session);
        EventDispatcher.getInstance().postEvent("event_new_session", session);
        return session;
    }

    /**
     * Own messages (updateTime false) show as the last message without moving the session's time,
     * except for a new session; a peer's unread message received (updateTime true) also counts as
     * unread.
     */
    @Override
    public void updateSessionByMessage(SimpleMsgModel msgModel, boolean updateTime) {
        // Group or other session types never create or touch a single-chat session.
        if (msgModel == null || msgModel.getSessionType() != IMConstants.TYPE_SESSION_SINGLE) {
            return;
        }
        String sessionId = IMUtils.getSessionIdFromMessage(msgModel);
        // A message with no derivable session id is dropped without any event.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SessionItemModel session = (SessionItemModel) RealmHelper.getInstance()
                .queryByFieldFirst(SessionItemModel.class, SessionItemModel.NAME_SESSION_ID, sessionId);
        boolean isNew = session == null;
        if (isNew) {
            session = new SessionItemModel(sessionId, IMConstants.TYPE_SESSION_SINGLE, msgModel.getTime(), msgModel.getTimeStamp());
        } else if (updateTime) {
            session.setMLastMsgTime(msgModel.getTime());
            session.setMLastTimeStamp(msgModel.getTimeStamp());
        }
        // Every message, own or the peer's, replaces the preview fields, whether or not the time
        // moved.
        session.setMLastMsgId(msgModel.getId());
        session.setMMsgType(msgModel.getType());
        session.setMMsgContent(msgModel.getContent());
        session.setMStatus(msgModel.getStatus());
        boolean fromPeer = !TextUtils.equals(msgModel.getSenderId(), SimpleIMManager.getInst().getMyUid());
        // A peer's message still marked unread adds one: a session at 3 goes to 4 and +1 is
        // posted, which clearUnread later takes back.
        if (updateTime && fromPeer && msgModel.getRead() == 0) {
            session.setMUnreadCnt(session.getMUnreadCnt() + 1);
            EventDispatcher.getInstance().postEvent("event_session_unread_plus", 1);
        }
        // on the caller's thread: a sent message's save calls back on the database thread itself
        RealmHelper.getInstance().addOrUpdate(session);
        // The kind of event depends on whether the database held the session before this call.
        EventDispatcher.getInstance().postEvent(isNew ? "event_new_session" : "event_session_update", session);
    }

    @Override
    public void removeSessionFromDB(String sessionId) {
        // Only the database rows are removed; no event is posted here.
        RealmHelper.getInstance().deleteByField(SessionItemModel.class, SessionItemModel.NAME_SESSION_ID, sessionId, null);
    }

    @Override
    public void clearUnread(SessionItemModel sessionItemModel) {
        // A null session or a zero count leaves the database untouched and posts nothing.
        if (sessionItemModel == null || sessionItemModel.getMUnreadCnt() <= 0) {
            return;
        }
        // The old count is kept so that the total drops by exactly that much: 4 unread posts -4.
        int read = sessionItemModel.getMUnreadCnt();
        sessionItemModel.setMUnreadCnt(0);
        IMDataBaseHelper.getInst().saveToDbSync(sessionItemModel);
        EventDispatcher.getInstance().postEvent("event_session_unread_plus", -read);
        EventDispatcher.getInstance().postEvent("event_session_read", sessionItemModel.getMSessionId());
        EventDispatcher.getInstance().postEvent("event_session_update", sessionItemModel);
    }

    /**
     * The server's session list is the signed-in user's own (the headers name the user), so the
     * argument is not sent.
     */
    @Override
    public void loadSessionFromServer(String mobile) {
        // The type token names the full generic body, BaseNetModel of SessionListModel of
        // SingleMsgBodyModel, so the parser can build it.
        HttpRequestManager.getInst().doGet(IMConstants.URL_SESSION_LIST, null, new SimplifyRequestCallBack<SessionListModel<SingleMsgBodyModel>>() {
            @Override
            public void onSuccess(BaseNetModel<SessionListModel<SingleMsgBodyModel>> data) {
                // A missing body ends quietly: nothing is saved and no refresh is posted.
                if (data == null || data.getData() == null || data.getData().getUsers() == null) {
                    return;
                }
                List<SessionItemModel> sessions = new ArrayList<>();
                for (BaseSessionModel<SingleMsgBodyModel> user : data.getData().getUsers()) {
                    // Peers without a last message get no session row.
                    if (user.getLastMessage() != null) {
                        sessions.add(SessionItemModel.Companion.transformSingle(user));
                    }
                }
                // The whole list is saved before one refresh event with a null payload, so
                // listeners find the new sessions only in the database.
                IMDataBaseHelper.getInst().saveListToDbSync(sessions);
                EventDispatcher.getInstance().postEvent("event_session_refresh", null);
            }

            @Override
            public void onFailed(int errCode, BaseNetModel resp) {
                // A failure is only logged; the stored sessions stay as they were and no event is
                // posted.
                CommonLogger.i(TAG, "loadSessionFromServer failed code=" + errCode);
            }
        }, TypeTokenWrapper.getNetModelType(TypeTokenWrapper.getType(SessionListModel.class, SingleMsgBodyModel.class)));
    }

    @Override
    public void updateSessions() {
        // Refreshes by fetching the whole list from the server again.
        loadSessionFromServer(SimpleIMManager.getInst().getMyUid());
    }
}
