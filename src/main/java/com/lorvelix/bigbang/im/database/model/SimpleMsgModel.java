/*
 * Realm-stored chat message keyed by message id. It is built from an incoming BaseMsgModel whose
 * body is either a one-to-one or a group message body. The constructor flattens that body into
 * fields and marks the session type. mToId holds the receiver uid for one-to-one messages and the
 * group id for group messages. Media metadata goes into a nested SimpleMsgExtra row, and the read
 * flag lives only in memory.
 */
package com.lorvelix.bigbang.im.database.model;

import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * 简单消息model
 */
@RealmClass
public class SimpleMsgModel extends RealmObject {

    /**
     * 消息ID
     */
    @PrimaryKey
    private String mId;
    private String mAction;
    private String mRequestId;
    /**
     * 发送者
     */
    private String mSenderId;
    /**
     * 接收者ID &群ID
     */
    private String mToId;
    /**
     * 消息类型
     */
    private int mType;
    /**
     * 会话类型（1 单聊，2 群聊）
     */
    private int mSessionType;
    /**
     * Neither content's source nor mStatus gets special handling: mStatus is never set by the
     * constructor and stays 0 until setStatus is called.
     */
    private String mContent;
    private int mStatus;
    /**
     * 发生时间
     */
    private String mTime;
    /**
     * 发生时间戳
     */
    private long mTimeStamp;
    /**
     * 是否已读，不存入数据库
     */
    @Ignore
    private int mRead;
    /**
     * 扩展字段
     */
    private SimpleMsgExtra mExtra;


    /** 构造函数 */
    public SimpleMsgModel(){}

    /**
     * baseMsgModel must be non-null, since its getters are called first. Action and request id are
     * always copied. If the body is neither SingleMsgBodyModel nor GroupMsgBodyModel, id, sender,
     * target, content and times stay null or zero.
     */
    public SimpleMsgModel(BaseMsgModel baseMsgModel){
        setAction(baseMsgModel.getAction());
        setRequestId(baseMsgModel.getRequestId());
        Object object = baseMsgModel.getBody();
        // One-to-one branch: session type 1, the target is the receiver's uid, and the read flag
        // is copied from the body.
        if(object instanceof SingleMsgBodyModel){
            SingleMsgBodyModel msgBodyModel = (SingleMsgBodyModel) object;
            this.mId = msgBodyModel.getMessageId();
            this.mSenderId = msgBodyModel.getUid();
            this.mToId = msgBodyModel.getToUid();
            this.mContent = msgBodyModel.getMessage();
            this.mTime = msgBodyModel.getCtime();
            this.mTimeStamp = msgBodyModel.getCtimeTs();
            this.mType = msgBodyModel.getMessageType();
            // The extra is built only when the body carries one, otherwise mExtra stays null, so
            // readers of getExtra must handle null.
            if(null != msgBodyModel.getExtra()){
                this.mExtra = new SimpleMsgExtra(msgBodyModel.getExtra());
            }
            this.mRead = msgBodyModel.getIsRead();
            this.mSessionType = 1;
        }else if(object instanceof GroupMsgBodyModel){
            GroupMsgBodyModel msgBodyModel = (GroupMsgBodyModel) object;
            this.mId = msgBodyModel.getMessageId();
            this.mSenderId = msgBodyModel.getUid();
            this.mToId = msgBodyModel.getGroupId();
            this.mContent = msgBodyModel.getMessage();
            this.mTime = msgBodyModel.getCtime();
            this.mTimeStamp = msgBodyModel.getCtimeTs();
            this.mType = msgBodyModel.getMessageType();
            if(null != msgBodyModel.getExtra()){
                this.mExtra = new SimpleMsgExtra(msgBodyModel.getExtra());
            }
            this.mSessionType = 2;
        }
    }


    /** GETTER & SETTER */
    public String getId() {
        return mId;
    }

    /**
     * The id is the primary key. Realm does not allow changing the primary key of an already
     * managed object, so set it only before the first insert.
     */
    public SimpleMsgModel setId(String id) {
        this.mId = id;
        return this;
    }

    public String getAction() {
        return mAction;
    }

    public SimpleMsgModel setAction(String action) {
        this.mAction = action;
        return this;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public SimpleMsgModel setRequestId(String requestId) {
        this.mRequestId = requestId;
        return this;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public SimpleMsgModel setSenderId(String senderId) {
        this.mSenderId = senderId;
        return this;
    }

    public String getToId() {
        return mToId;
    }

    public SimpleMsgModel setToId(String toId) {
        this.mToId = toId;
        return this;
    }

    public int getType() {
        return mType;
    }

    public SimpleMsgModel setType(int type) {
        this.mType = type;
        return this;
    }

    public int getSessionType() {
        return mSessionType;
    }

    public SimpleMsgModel setSessionType(int sessionType) {
        this.mSessionType = sessionType;
        return this;
    }

    public String getContent() {
        return mContent;
    }

    public SimpleMsgModel setContent(String content) {
        this.mContent = content;
        return this;
    }

    public int getStatus() {
        return mStatus;
    }

    public SimpleMsgModel setStatus(int status) {
        this.mStatus = status;
        return this;
    }

    public String getTime() {
        return mTime;
    }

    public SimpleMsgModel setTime(String time) {
        this.mTime = time;
        return this;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public SimpleMsgModel setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
        return this;
    }

    public SimpleMsgExtra getExtra() {
        return mExtra;
    }

    public SimpleMsgModel setExtra(SimpleMsgExtra extra) {
        this.mExtra = extra;
        return this;
    }

    public int getRead() {
        return mRead;
    }

    public SimpleMsgModel setRead(int read) {
        this.mRead = read;
        return this;
    }
}
