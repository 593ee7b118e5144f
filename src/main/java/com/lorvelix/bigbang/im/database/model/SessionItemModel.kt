/*
 * Realm-persisted summary row for one conversation, keyed by session id, holding its type, unread
 * count and a preview of the last message. Rows come from the four-argument constructor or from
 * the companion converters. One converter maps a single-chat session and its last message, and the
 * other maps group info with blank last-message fields. Equality and hashing look only at the
 * session id, so two rows for the same conversation compare equal whatever their other fields
 * hold. The companion constants hold property names as strings.
 */
package com.lorvelix.bigbang.im.database.model

import com.lorvelix.bigbang.im.model.BaseSessionModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * @description: 会话类
 */
open class SessionItemModel : RealmObject {

    @PrimaryKey
    open lateinit var mSessionId: String//会话标识，为uid或者gid

    open var mSessionAvatar: String? = null//会话头像路径

    open var mSessionType: Int = 0//会话类型

    open var mUnreadCnt: Int = 0//未读数

    open var mLastMsgId: String? = null//最后一条消息Id

    open var mMsgType: Int? = null//消息类型

    open var mMsgContent: String? = null//消息内容

    open var mLastMsgTime: String? = null//最后一条消息time

    open var mLastTimeStamp: Long? = null//最后一条消息的时间戳

    open var mRemark: String? = null//备注


    open var mStatus: Int = 0

    /**
     * Realm needs a no-argument constructor to create instances, and the other constructor
     * delegates here.
     */
    constructor() : super()

    /**
     * Only the id, type and both last-message time fields are set; unread count, status and
     * message fields keep their defaults.
     */
    constructor(sId: String, sType: Int, time: String, timeStamp: Long) : this() {
        mSessionId = sId
        mSessionType = sType
        mLastMsgTime = time
        mLastTimeStamp = timeStamp
    }

    /**
     * Rows are equal when they are the same object or share mSessionId; the other fields are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionItemModel) return false

        other as SessionItemModel
        if (mSessionId == other.mSessionId) return true
        return false
    }

    override fun hashCode(): Int {
        // mSessionId must be assigned before hashing, because reading an unset lateinit property
        // throws.
        return mSessionId.hashCode()
    }

    companion object {
        const val NAME_SESSION_ID: String = "mSessionId"
        const val NAME_SESSION_TYPE: String = "mSessionType"
        const val NAME_SESSION_TIME: String = "mLastTimeStamp"

        /**
         * The session id comes from the session's fuid. Last-message id, time, timestamp, content
         * and type are copied from lastMessage, while avatar and remark stay null.
         */
        fun transformSingle(sessionModel: BaseSessionModel<SingleMsgBodyModel>): SessionItemModel {
            val sessionItemModel = SessionItemModel()
            sessionItemModel.mSessionId = sessionModel.fuid
            sessionItemModel.mUnreadCnt = sessionModel.newMessageCount

            val lastMessage = sessionModel.lastMessage
            sessionItemModel.mSessionType = 1//单聊
            sessionItemModel.mLastMsgId = lastMessage.messageId
            sessionItemModel.mLastMsgTime = lastMessage.ctime
            sessionItemModel.mLastTimeStamp = lastMessage.ctimeTs

            sessionItemModel.mMsgContent = lastMessage.message
            sessionItemModel.mMsgType = lastMessage.messageType

            return sessionItemModel
        }

        /**
         * Group rows start with zero unread messages, empty strings, timestamp 0 and message type
         * 0 as placeholder last-message values, and they take their avatar from the group info.
         */
        fun transformGroup(groupModel: GroupInfoModel): SessionItemModel {
            val sessionItemModel = SessionItemModel()
            sessionItemModel.mSessionId = groupModel.group_id
            sessionItemModel.mUnreadCnt = 0
            sessionItemModel.mSessionType = 2//群聊
            sessionItemModel.mLastMsgId = ""
            sessionItemModel.mLastMsgTime = ""
            sessionItemModel.mLastTimeStamp = 0

            sessionItemModel.mMsgContent = ""
            sessionItemModel.mMsgType = 0

            sessionItemModel.mSessionAvatar = groupModel.avatar

            return sessionItemModel
        }
    }

}
