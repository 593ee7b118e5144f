/*
 * Keeps an in-memory list of two-person chat sessions in step with database loads and app-wide
 * events, and tells the list adapter which rows changed. The init block subscribes, tied to the
 * activity's lifecycle, to four EventDispatcher events: session update, new session, single-chat
 * message removal and refresh. Updates overwrite the matching entry in place, and new sessions go
 * to the front. A removed or audited message that was a session's last one triggers an async query
 * for the newest message, which is copied into the session and saved. loadData replaces the whole
 * list from the database.
 */
package com.lorvelix.bigbang.ui.presenter

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.body.SingleAuditBodyModel
import com.lorvelix.bigbang.ui.adapter.SingleSessionListAdapter
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.CollectionUtils
import io.realm.RealmObject

/**
 * The activity must also be a LifecycleOwner, because init casts it to one for the subscriptions;
 * otherwise construction throws ClassCastException.
 */
class SingleSessionPresenter(mActivity: FragmentActivity) : BasePresenter(mActivity as android.app.Activity) {
    private val TAG = "IMLogic#" + this.javaClass.simpleName

    // 用于展示的list (双人会话)
    val mSessionList = arrayListOf<SessionItemModel>()

    // adapter
    var mAdapter: SingleSessionListAdapter? = null

    // 标志
    val TAG_SESSION_LIST = "session_list"
    val TAG_SESSION_EMPTY = "session_empty"

    init {
        val owner = mActivity as LifecycleOwner
        // 会话更新
        EventDispatcher.getInstance().observer("event_session_update", owner, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                CommonLogger.i(TAG, "EventDispatcher callback session update")
                if (obj is SessionItemModel) {
                    val pos = findSessionById(obj.mSessionId)
                    // Updates for sessions not already in the list are dropped; they are never
                    // added here.
                    if (pos < 0) {
                        return
                    }
                    // 跟新列表
                    handleSessionUpdate(obj, pos)
                }
            }
        })
        // 新建会话
        EventDispatcher.getInstance().observer("event_new_session", owner, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                CommonLogger.i(TAG, "EventDispatcher callback new session")
                if (obj is SessionItemModel) {
                    // 查找一下有没有
                    val pos = findSessionById(obj.mSessionId)
                    // An id already in the list is treated as an update, so the same session never
                    // appears twice.
                    if (pos >= 0) {
                        // 有
                        handleSessionUpdate(obj, pos)
                        return
                    } else {
                        // 没有，新增到最前面
                        mSessionList.add(0, obj)
                        // A size of 1 after the insert means the list was empty before, so the
                        // whole list is bound, replacing the empty page, instead of notifying a
                        // single insert.
                        if (mSessionList.size <= 1) {
                            // 展示会话列表
                            bindData(TAG_SESSION_LIST, null, null)
                        } else {
                            // 刷新
                            mAdapter?.notifyItemInserted(0)
                                ?: bindData(TAG_SESSION_LIST, null, null)
                        }
                    }
                }
            }
        })

        // 消息删除
        EventDispatcher.getInstance().observer("event_msg_removed_single", owner, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (obj is SimpleMsgModel) {
                    handleMsgRemoved(obj)
                }
            }
        })

        // 刷新会话
        EventDispatcher.getInstance().observer("event_session_refresh", owner, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // Reloads everything from the database, replacing the objects the other handlers
                // have edited.
                loadData()
            }
        })
    }

    //----------------instance method------
    private fun handleSessionUpdate(newSession: SessionItemModel?, oldIndex: Int) {
        // Copies the newer values into the existing object rather than swapping it, so the session
        // keeps its row. For example, an update for index 3 refreshes row 3 and does not move it
        // to the top; mSessionId and any field not listed stay as they were.
        newSession ?: return
        if (oldIndex < 0) {
            return
        }
        // 更新原有位置的会话
        val targetSession = mSessionList[oldIndex]
        targetSession.mLastMsgId = newSession.mLastMsgId
        targetSession.mLastMsgTime = newSession.mLastMsgTime
        targetSession.mLastTimeStamp = newSession.mLastTimeStamp
        targetSession.mMsgContent = newSession.mMsgContent
        targetSession.mMsgType = newSession.mMsgType
        targetSession.mUnreadCnt = newSession.mUnreadCnt
        targetSession.mStatus = newSession.mStatus
        // 刷新
        mAdapter?.notifyItemChanged(oldIndex)
        CommonLogger.i(TAG, "handleSessionUpdate update session success")
    }

    /**
     * Linear scan that returns the first matching index, or -1; TextUtils.equals also counts two
     * null ids as a match.
     */
    private fun findSessionById(sessionId: String?): Int {
        for (i in 0 until mSessionList.size) {
            val cur = mSessionList[i]
            if (TextUtils.equals(cur.mSessionId, sessionId)) {
                return i
            }
        }
        return -1
    }


    // 处理消息审核结果
    fun handleSingleAudit(auditInfo: SingleAuditBodyModel) {
        // Only audit results with res_type "message" are handled; any other type is ignored.
        when (auditInfo.res_type) {
            "message" -> {
                handleMsgAudit(auditInfo)
            }
        }
    }

    // 消息审核结果
    private fun handleMsgAudit(auditModel: SingleAuditBodyModel) {
        val exInfo = auditModel.ex
        if (exInfo != null) {
            // The session id is built from the sender and receiver uids in ex, and res_id is the
            // message id compared with the session's last message.
            checkAndUpdateSession(IMUtils.getSessionId(exInfo.uid, exInfo.to_uid), auditModel.res_id)
        }
    }

    // 消息删除
    private fun handleMsgRemoved(msgModel: SimpleMsgModel) {
        checkAndUpdateSession(IMUtils.getSessionIdFromMessage(msgModel), msgModel.id)
    }

    // 消息是会话的最后一条时，重新查询最新消息并更新会话
    private fun checkAndUpdateSession(sessionId: String?, msgId: String?) {
        // 检查一下是否是会话的最后一条消息，如果是，需要更新消息
        val targetIndex = findSessionById(sessionId)
        // Nothing happens for a session that is not in the list.
        if (targetIndex < 0) {
            return
        }
        val targetSession = mSessionList[targetIndex]
        // A database query is needed only when the affected message is the one shown as the
        // session's last message; otherwise the preview is still valid.
        if (TextUtils.equals(targetSession.mLastMsgId, msgId)) {
            // Queries this session's single-chat messages asynchronously, passing the current time
            // in seconds and the user's uid, and uses only the first result. The callback writes
            // to the targetIndex captured here.
            IMDataBaseHelper.getInst().getSingleChatMsgFromDBAsync(sessionId, System.currentTimeMillis() / 1000, SimpleIMManager.getInst().myUid, 0, 1, object : RealmQueryCallBack {
                override fun backList(data: List<RealmObject>) {
                    // An empty result leaves the session unchanged.
                    if (CollectionUtils.isEmpty(data)) {
                        return
                    }
                    if (data[0] is SimpleMsgModel) {
                        // 更新会话
                        updateSessionInternal(targetSession, data[0] as SimpleMsgModel)
                        // 刷新
                        mAdapter?.notifyItemChanged(targetIndex)
                    }
                }
            })
        }
    }


    // update session and write db
    private fun updateSessionInternal(targetSession: SessionItemModel?, msgModel: SimpleMsgModel?) {
        targetSession ?: return
        // A null msgModel clears the id, time, timestamp, content and type but leaves status
        // untouched.
        targetSession.mLastMsgId = msgModel?.id
        if (msgModel != null) {
            targetSession.mStatus = msgModel.status
        }
        // The unread count drops by one only while it is above zero, so it never goes negative,
        // and the -1 event lets listeners adjust their totals by the same amount. A session with 2
        // unread ends at 1.
        if (targetSession.mUnreadCnt > 0) {
            targetSession.mUnreadCnt--
            EventDispatcher.getInstance().postEvent("event_session_unread_plus", -1)
        }
        targetSession.mLastMsgTime = msgModel?.time
        targetSession.mLastTimeStamp = msgModel?.timeStamp
        targetSession.mMsgContent = msgModel?.content
        targetSession.mMsgType = msgModel?.type
        // Persists the changed session so that a later loadData reads the same values.
        IMDataBaseHelper.getInst().saveToDb(targetSession, null)
    }

    override fun loadData() {
        // 加载双人会话列表
        loadSingleSessions()
    }

    private fun loadSingleSessions() {
        IMDataBaseHelper.getInst().getSessionsByTypeFromDB(1, object : RealmQueryCallBack {
            override fun backList(data: List<RealmObject>) {
                CommonLogger.i(TAG, "loadSingleSessions backList mData size=" + data.size)
                // Clearing first makes the result replace earlier loads instead of appending to
                // them.
                mSessionList.clear()
                // Unread counts are computed over the freshly loaded list before it is bound.
                mSessionList.addAll(data as ArrayList<SessionItemModel>)
                // 计算未读
                SimpleIMManager.getInst().sessionProcessor.calculateUnRead(mSessionList)
                // 刷新双人会话列表
                bindData(TAG_SESSION_LIST, null, null)
            }

            // mSessionList is cleared here, so no entries from an earlier load remain.
            override fun backEmpty() {
                CommonLogger.i(TAG, "loadSingleSessions backEmpty called")
                mSessionList.clear()
                // 空列表页面
                bindData(TAG_SESSION_EMPTY, null, null)
            }
        })
    }
}
