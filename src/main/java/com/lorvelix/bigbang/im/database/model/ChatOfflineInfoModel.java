/*
 * Realm-stored record of one chat session's offline-message bookkeeping. It holds the session id
 * and type, the newest message id held locally, the id used to pull offline messages, the last
 * message id and the unread count. Callers fill all six values through the full constructor or
 * chain the fluent setters. The NAME_* constants name the fields for queries.
 */
package com.lorvelix.bigbang.im.database.model;

import io.realm.RealmObject;

/**
* 记录离线消息相关
 */
public class ChatOfflineInfoModel extends RealmObject {


    /**
     * 会话id
     */
    private String mSessionId;
    /**
     * 会话类型
     */
    private int mSessionType;
    /**
     * 本地数据库中，最近消息messageId
     */
    private String mCurMsgId;
    /**
     * 拉取离线消息用到的messageId
     */
    private String mPullMsgId;
    /**
     * 最后一条消息id
     */
    private String mLastMsgId;
    /**
     * 未读消息数
     */
    private int mCurUnRead;

    /**
     * Realm creates instances reflectively when loading rows and needs this public no-argument
     * constructor, so removing it breaks reads.
     */
    public ChatOfflineInfoModel(){}

    /**
     * Copies the six values as given with no checks, so null ids or a negative unread count are
     * stored unchanged.
     */
    public ChatOfflineInfoModel(String sessionId, int sessionType, String curMsgId, String pullMsgId, String lastMsgId, int curUnRead){
        this.mSessionId = sessionId;
        this.mSessionType = sessionType;
        this.mCurMsgId = curMsgId;
        this.mPullMsgId = pullMsgId;
        this.mLastMsgId = lastMsgId;
        this.mCurUnRead = curUnRead;
    }


    /**
     * These strings equal the private field names and are used as field names in Realm queries, so
     * renaming mSessionId or mCurMsgId without updating them breaks any lookup that uses them.
     */
    public static final String NAME_SESSION_ID = "mSessionId";
    public static final String NAME_ID_CURRENT = "mCurMsgId";


    /** GETTER & SETTER */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * ChatOfflineInfoModel().setSessionId(id).setCurUnRead(0). On a Realm-managed instance these
     * writes need an open write transaction.
     */
    public ChatOfflineInfoModel setSessionId(String sessionId) {
        this.mSessionId = sessionId;
        return this;
    }

    public int getSessionType() {
        return mSessionType;
    }

    public ChatOfflineInfoModel setSessionType(int sessionType) {
        this.mSessionType = sessionType;
        return this;
    }

    public String getCurMsgId() {
        return mCurMsgId;
    }

    public ChatOfflineInfoModel setCurMsgId(String curMsgId) {
        this.mCurMsgId = curMsgId;
        return this;
    }

    public String getPullMsgId() {
        return mPullMsgId;
    }

    public ChatOfflineInfoModel setPullMsgId(String pullMsgId) {
        this.mPullMsgId = pullMsgId;
        return this;
    }

    public String getLastMsgId() {
        return mLastMsgId;
    }

    public ChatOfflineInfoModel setLastMsgId(String lastMsgId) {
        this.mLastMsgId = lastMsgId;
        return this;
    }

    public int getCurUnRead() {
        return mCurUnRead;
    }

    public ChatOfflineInfoModel setCurUnRead(int curUnRead) {
        this.mCurUnRead = curUnRead;
        return this;
    }
}
