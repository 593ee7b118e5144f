/*
 * Drives a one-to-one chat screen. It keeps the in-memory message list mMsgList that mAdapter
 * shows, loads history through the IM manager's message processor, sends text, image, video and
 * voice messages, and reacts to events broadcast through EventDispatcher. Incoming messages, send
 * progress and send results all append to or update mMsgList and then notify mAdapter by position,
 * so list indexes and adapter positions must stay aligned. After a server disconnect, the next
 * session refresh reloads the session from the local database and pulls the messages that were
 * missed. Callers set mSession and mAccountInfo, call init() to start the periodic read task, call
 * loadData() for the first page, and call destroy() to stop the task.
 */
package com.lorvelix.bigbang.ui.presenter

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.SingleAuditBodyModel
import com.lorvelix.bigbang.im.model.body.SystemNoticeBodyModel
import com.lorvelix.bigbang.ui.adapter.SingleChatAdapter
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.PayloadInfo
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.IDisposableCallBack
import com.lorvelix.utils.CollectionUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject
import java.util.concurrent.TimeUnit

/**
 * 单聊交互逻辑
 */
class SingleChatPresenter(private val mActivity: FragmentActivity) : BasePresenter(mActivity as android.app.Activity) {

    val TAG = "IMLogic#" + javaClass.simpleName
    /**
     * Created fresh by each showLoading call and cleared by hideLoading, which makes a later hide
     * a no-op.
     */
    private var mLoading: LoadingDialog? = null

    var mAdapter: SingleChatAdapter? = null
    /**
     * Backing list for the chat screen; every insert or update below changes this list first and
     * then notifies mAdapter with the matching index.
     */
    var mMsgList = ArrayList<SimpleMsgModel>()
    /**
     * Must be set before loadData or loadNextPage, which force-unwrap it; its mSessionId is
     * compared with a message's senderId, so for a single chat it holds the peer's uid.
     */
    var mSession: SessionItemModel? = null
    /**
     * Its relation string ("0" to "3") decides which stranger tips are shown; it is mutated in
     * place when a relation notice arrives.
     */
    var mAccountInfo: AccountInfo? = null
    /**
     * Timer that finishes the activity if loading is not hidden within 5 seconds.
     */
    private var mLoadingDisposable: Disposable? = null
    private var mMsgReadDisposable: Disposable? = null

    val TAG_CHAT_MESSAGE_SINGLE = "chat_message_single"
    val TAG_REPLY_FROM_STRANGER = "reply_from_stranger"

    /**
     * Distance from the bottom, in rows, within which a new message still auto-scrolls (see
     * calculateAndScroll).
     */
    private val BOUNDRY_SCROLL = 6
    val MSG_LIMIT_TO_STRANGER = 3
    /**
     * Shared by loadData and loadNextPage; each call passes the current value and then increments
     * it, so the first request sends 0, the next 1, and so on.
     */
    private var mCurPage = 0
    /**
     * Period, in seconds, of the repeating read-receipt task.
     */
    private val CHECK_INTERVAL = 10L
    /**
     * 记录最新收到的消息
     */
    private var newMsgId: String? = null
    /**
     * Id most recently passed to sendMsgRead; it is updated only when that id is non-null.
     */
    private var curReadId: String? = null
    /**
     * Set by a server disconnect and consumed by the next session refresh event, so the database
     * check runs once per disconnect.
     */
    private var mPendingNewMsg = false

    /**
     * Handles the first page loaded by loadData: mData is force-unwrapped, so a null result
     * throws, and the stranger check runs only after the messages are in the list.
     */
    private val mFirstCallBack = object : IRequestMsgCallBack {
        override fun onRequestSuccess(mData: List<SimpleMsgModel>?) {
            CommonLogger.i(TAG, "loadData onRequestSuccess mData size=${mData?.size}")
            mMsgList.addAll(mData!!)
            bindData(TAG_CHAT_MESSAGE_SINGLE, null, null)
            checkStrangerMsgWhenLoad()
        }

        override fun onRequestFailed(errCode: Int, errMsg: String?) {
            CommonLogger.e(TAG, "loadData onRequestFailed errCode=$errCode, errMsg=$errMsg")
        }
    }

    /**
     * Shared by image, video and audio sends and by their resends; text sends use their own
     * callback with a delayed sending state.
     */
    private val mSendMessageCallback = object : ISendCallBack<SimpleMsgModel> {
        override fun onSending(sendingModel: SimpleMsgModel?, process: Int) {
            setSending(sendingModel, process)
        }

        // The stranger tip check runs only after a success, because the sent message must already
        // be in the list for the size test to pass.
        override fun onSendSuccess(msgModel: SimpleMsgModel?) {
            CommonLogger.i(TAG, "send msg success, requestId=${msgModel?.requestId}")
            setSendResult(msgModel)
            checkMsgAfterSend()
        }

        override fun onSendFailed(msgModel: SimpleMsgModel?) {
            CommonLogger.e(TAG, "send msg failed, requestId=${msgModel?.requestId}")
            setSendFailedResult(msgModel)
        }
    }

    /**
     * Removes the old row before resending, so the new attempt is added again at the end of the
     * list through setSending or setSendResult.
     */
    private val mResendListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is SimpleMsgModel) {
                mAdapter?.removeByMsg(obj)
                handleResendMsg(obj)
            }
        }
    }

    private val mDeleteListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is SimpleMsgModel) {
                mAdapter?.removeByMsg(obj)
            }
        }
    }

    /**
     * Registers the screen-wide listeners against mActivity as soon as the presenter is built; the
     * resend and delete listeners are registered later, in init().
     */
    init {
        EventDispatcher.getInstance().observer("event_new_single_message",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        CommonLogger.i(TAG, "EventDispatcher receive new message")
                        if (obj is SimpleMsgModel) {
                            handleNewMessage(obj)
                        }
                    }

                })
        EventDispatcher.getInstance().observer("event_system_notice",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if (obj is SystemNoticeBodyModel) {
                            handleSystemNotice(obj)
                        }
                    }

                })
        EventDispatcher.getInstance().observer("event_single_audit_notice",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if (obj is SingleAuditBodyModel) {
                            handleNewAudit(obj)
                        }
                    }

                })
        EventDispatcher.getInstance().observer("event_im_login_success",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                    }

                })
        EventDispatcher.getInstance().observer("event_im_server_disconnected",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        // A disconnect may drop pushed messages, so the flag marks that the next
                        // session refresh must compare the list with the database.
                        mPendingNewMsg = true
                    }

                })
        EventDispatcher.getInstance().observer("event_session_refresh",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if(!mPendingNewMsg){
                            return
                        }
                        mPendingNewMsg = false
                        checkSessionUpdate()
                    }

                })
    }

    /**
     * 检查会话更新
     */
    private fun checkSessionUpdate() {
        // Runs the database lookup and accepts the result only if it is the same session and its
        // mStatus is 0; an empty result is only logged.
        loadSessionFromDB(mSession?.mSessionId, object : RealmQueryCallBack {
            override fun backObject(data: RealmObject) {
                CommonLogger.i(TAG, "checkSessionUpdate load session succeed")
                if (data is SessionItemModel) {
                    val newSession = data as SessionItemModel
                    if (TextUtils.equals(newSession.mSessionId, mSession?.mSessionId) && newSession.mStatus == 0) {
                        checkNewMsgs(newSession)
                    }
                }
            }

            override fun backEmpty() {
                CommonLogger.i(TAG, "checkSessionUpdate load session failed")
            }
        })
    }

    /**
     * 从本地数据库加载会话
     */
    fun loadSessionFromDB(sessionId: String?, callBack: RealmQueryCallBack) {
        CommonLogger.i(TAG, "loadSession")
        // The result arrives through callBack, as backObject with the stored session or as
        // backEmpty when none is found.
        IMDataBaseHelper.getInst().getSingleSessionFromDB(sessionId, callBack)
    }

    /**
     * 对比本地消息，检查是否有新消息未加载
     *
     * @param newSession session 数据库的会话列表
     */
    private fun checkNewMsgs(newSession: SessionItemModel) {
        CommonLogger.i(TAG, "checkNewMsgs newLastMsgId=${newSession.mLastMsgId}"
                + ", msg=" + newSession.mMsgContent
                + ", newLastTime=" + newSession.mLastMsgTime)
        // The last valid id can differ from the id of the last row when trailing rows are local
        // ones, such as failed sends; equality with the session's last id means nothing was
        // missed.
        val curLastValidMsgId = IMUtils.findLastValidMsgId(mMsgList)
        val lastMsg = mMsgList.lastOrNull()
        val lastMsgId = lastMsg?.id
        if (TextUtils.equals(curLastValidMsgId, newSession.mLastMsgId)) {
            //没有消息更新
            CommonLogger.i(TAG, "checkNewMsgs no new msg")
            if (curLastValidMsgId != lastMsgId) {
                //有失败消息
                CommonLogger.i(TAG, "checkNewMsgs has failed msg")
            }
        } else {
            //有消息更新
            CommonLogger.i(TAG, "checkNewMsgs has new msg to pull")
            mSession = newSession
            // Own messages whose status is not 0 are collected by scanning from the end, so
            // failedList holds them newest first; it is used only when the list is replaced below.
            val failedList = ArrayList<SimpleMsgModel>()
            if (curLastValidMsgId != null) {
                //保存失败消息
                CommonLogger.i(TAG, "checkNewMsgs cache failed msgs")
                for (i in mMsgList.size - 1 downTo 0) {
                    if (TextUtils.equals(mMsgList[i].senderId, SimpleIMManager.getInst().myUid)) {
                        if (mMsgList[i].status != 0) {
                            failedList.add(mMsgList[i])
                        }
                    }
                }
            }
            //是否需要合并
            var isNeedCombine = true

            // The pull size is the unread count capped at 20. With 35 unread, only 20 are pulled
            // and combining is turned off, since a gap would remain between the old list and the
            // pulled page.
            val unReadCnt = newSession.mUnreadCnt
            var pullSize = unReadCnt
            if (unReadCnt > 20) {
                //消息数超过最大条目数
                CommonLogger.i(TAG, "checkNewMsgs too many new msgs")
                pullSize = 20
                isNeedCombine = false
            }
            val sessionId = newSession.mSessionId
            // Both the session's last message id and last timestamp must be non-null here, or the
            // force-unwraps throw.
            val msgId: String = newSession.mLastMsgId!!
            val lastTimeStamp: Long = newSession.mLastTimeStamp!!
            val finalIsNeedCombine: Boolean = isNeedCombine
            val finalFailedList: ArrayList<SimpleMsgModel> = failedList
            // Passes 0 as loadState and pullSize as pageNum, anchored on the session's newest
            // message id and timestamp.
            loadChatMessages(sessionId, msgId, 0,
                    pullSize, lastTimeStamp, object : IRequestMsgCallBack {
                override fun onRequestSuccess(data: List<SimpleMsgModel>?) {
                    CommonLogger.i(TAG, "checkNewMsgs loadChatMessages success size=${data?.size}")
                    handleLoadNewMsgSuccess(data, finalIsNeedCombine,
                            curLastValidMsgId, finalFailedList)
                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                }
            })
        }
    }

    /**
     * 处理最新消息加载成功后的逻辑
     *
     * @param data           加载到的新消息集合
     * @param isNeedCombine  列表是否有缺口需要合并
     * @param curLastMsgId   当前列表最后一条可用的消息
     * @param failedMsgCache 消息列表缓存的所有发送失败消息
     */
    private fun handleLoadNewMsgSuccess(data: List<SimpleMsgModel>?,
                                        isNeedCombine: Boolean, curLastMsgId: String?, failedMsgCache: ArrayList<SimpleMsgModel>) {
        CommonLogger.i(TAG, "handleLoadNewMsgSuccess size=${data?.size}")
        // A null result leaves the list untouched, and it also skips the scroll and the unread
        // clear below.
        if (data == null) {
            return
        }
        if (isNeedCombine) {
            CommonLogger.i(TAG, "handleLoadNewMsgSuccess start combine")
            if (curLastMsgId != null) {
                var startIndex = -1
                val size = data.size
                for (i in 0 until size) {
                    // Ids are compared as numbers, and only pulled messages after the last valid
                    // id are appended, so ones already shown are not added twice.
                    if (IMUtils.compareMsgId(data[i].id, curLastMsgId) > 0) {
                        if (startIndex < 0) {
                            // startIndex records where the first appended message landed. For
                            // example, with 30 rows and 3 pulled messages newer than the last
                            // valid id, startIndex is 30 and the inserted range is 3.
                            startIndex = mMsgList.size
                        }
                        mMsgList.add(data[i])
                    }
                }
                CommonLogger.i(TAG, "handleLoadNewMsgSuccess startIndex=$startIndex")
                if (startIndex >= 0) {
                    mAdapter?.notifyDataSetChanged()
                    mAdapter?.notifyItemRangeInserted(startIndex, mMsgList.size - startIndex)
                }
            } else {
                //全部加载，没有多余的数据需要保留
                CommonLogger.i(TAG, "handleLoadNewMsgSuccess no combine0")
                // With no valid id in the current list, nothing can overlap, so every pulled
                // message is appended.
                mMsgList.addAll(data)
                mAdapter?.notifyDataSetChanged()
            }
        } else {
            //无法处理历史消息补缺，仅加载新消息
            //刷新列表
            CommonLogger.i(TAG, "handleLoadNewMsgSuccess no combine1")
            // The list is replaced by the pulled page, and the cached failed sends are appended
            // after it so they stay visible.
            mMsgList.clear()
            mMsgList.addAll(data)
            mMsgList.addAll(failedMsgCache)
            mAdapter?.notifyDataSetChanged()
        }
        scrollToLast()
        // Runs after every non-null result, whichever branch was taken.
        SimpleIMManager.getInst().sessionProcessor.clearUnread(mSession)
    }

    /**
     * 收到新消息
     *
     * @param newMsg
     */
    private fun handleNewMessage(newMsg: SimpleMsgModel) {
        // Only messages sent by the peer whose uid is the session id are shown; others, including
        // my own echoes, are ignored here.
        if (!TextUtils.equals(newMsg.senderId, mSession?.mSessionId)) {
            //非当前会话的消息
            return
        }
        // An unread message from the peer triggers a join-talk request with the sender id and no
        // callback.
        if (newMsg.read == 0 && !TextUtils.equals(newMsg.senderId, SimpleIMManager.getInst().myUid)) {
            //发送加入聊天室指令
            sendJoinTalk(newMsg.senderId, null)
        }
        // Recorded so that the periodic read task reports this id as read.
        newMsgId = newMsg.id
        //添加消息并刷新列表
        mMsgList.add(newMsg)
        // The inserted position is taken as the adapter's last index after the append.
        mAdapter?.notifyItemInserted(mAdapter?.itemCount!! - 1)
        // The stranger check runs before the scroll decision, so a tip added by it is already in
        // the list when checkScroll measures the distance.
        checkStrangerWhenNewMsg()
        checkScroll(newMsg)
    }

    /**
     * 处理系统通知
     *
     * @param noticeModel
     */
    private fun handleSystemNotice(noticeModel: SystemNoticeBodyModel) {
        // Only type 1 (relation change) is handled; every other notice type is ignored.
        when (noticeModel.type) {
            1 -> {
                //关注关系变更
                handleRelationChange(noticeModel)
            }
            else -> {
            }
        }
    }

    /**
     * 处理关注关系变更
     *
     * @param noticeModel
     */
    private fun handleRelationChange(noticeModel: SystemNoticeBodyModel) {
        // Applies only when the notice comes from this session's peer. The relation "0" becomes
        // "2" and "1" becomes "3"; any other value is left as is, and the reply-from-stranger view
        // is rebound either way.
        if (TextUtils.equals(noticeModel?.data?.from_uid, mSession?.mSessionId)) {
            //被成功关注
            when (mAccountInfo?.relation) {
                "0" -> mAccountInfo?.relation = "2"
                "1" -> mAccountInfo?.relation = "3"
            }
            bindData(TAG_REPLY_FROM_STRANGER, null, null)
        }
    }

    /**
     * 处理消息审查的结果
     *
     * @param auditModel
     */
    private fun handleNewAudit(auditModel: SingleAuditBodyModel) {
        // Only results whose res_type is "message" are processed.
        when (auditModel.res_type) {
            "message" -> handleMessageAudit(auditModel)
            else -> {
            }
        }
    }

    private fun handleMessageAudit(auditModel: SingleAuditBodyModel) {
        val ext = auditModel.ex
        if (ext != null) {
            // The session id is rebuilt from the sender and receiver uids, so an audit of a
            // message in another chat is ignored.
            val sessionId: String? = IMUtils.getSessionId(ext.uid, ext.to_uid)
            if (TextUtils.equals(sessionId, mSession?.mSessionId)) {
                val msgById: SimpleMsgModel? = IMUtils.findMsgById(mMsgList, auditModel.res_id)
                mAdapter?.removeByMsg(msgById)
            }
        }
    }

    /**
     * Call once after construction: it registers the resend and delete listeners and starts the
     * repeating read task that destroy() disposes.
     */
    fun init() {
        EventDispatcher.getInstance().observer("event_resend_msg_single",
                mActivity, mResendListener)
        EventDispatcher.getInstance().observer("event_delete_msg_single",
                mActivity, mDeleteListener)
        startMsgReadTask()
    }

    /**
     * 定时发送最新消息的已读
     */
    private fun startMsgReadTask() {
        // Waits CHECK_INTERVAL seconds on the io scheduler and repeats without end; each emission
        // reaches the main thread, where the newest received id is sent as read if one exists.
        mMsgReadDisposable = Observable.just(true)
                .delay(CHECK_INTERVAL, TimeUnit.SECONDS)
                .map({
                    TextUtils.equals(curReadId, newMsgId)
                    return@map true
                })
                .subscribeOn(Schedulers.io())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        sendMsgRead(newMsgId)
                    }
                })
    }

    /**
     * 维持活跃度，仍然发送已读
     */
    fun notifyMsgRead() {
        // Uses the last valid id in the list, not newMsgId, so read state is reported even when no
        // new message has arrived; an empty or all-local list sends nothing.
        val msgId = IMUtils.findLastValidMsgId(mMsgList)
        if (msgId != null) {
            sendMsgRead(msgId)
        }
    }

    fun sendMsgRead(msgId: String?) {
        if (msgId != null) {
            SimpleIMManager.getInst().sendMsgRead(msgId, mSession?.mSessionId)
            curReadId = msgId
        }
    }

    fun sendMsgRead() {
        sendMsgRead(newMsgId)
    }

    fun showLoading() {
        // The dialog's text comes from a string resource; showDelay is given only that text.
        mLoading = LoadingDialog(mActivity)
        mLoading?.showDelay(mActivity.resources.getString(R.string.txt_loading))
        // If hideLoading is not called within 5 seconds, the activity is finished and the dialog
        // hidden from the main thread.
        mLoadingDisposable = Observable.just(true)
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.finish()
                    hideLoading()
                })
    }

    fun hideLoading() {
        // Returns early while the activity is finishing, so neither the timer nor the dialog is
        // touched in that state.
        if (mActivity.isFinishing) {
            return
        }
        mLoadingDisposable?.dispose()
        mLoading?.hide()
        mLoading = null
    }

    /**
     * 发送加入聊天室指令
     *
     * @param sessionId
     * @param callBack
     */
    fun sendJoinTalk(sessionId: String?, callBack: ISendCallBack<Any>?) {
        CommonLogger.i(TAG, "sendJoinTalk join talk request")
        SimpleIMManager.getInst().joinTalk(sessionId, callBack)
    }

    /**
     * 加载用户信息
     *
     * @param uid
     * @param callBack
     */
    fun loadUserInfo(uid: String?, callBack: IDisposableCallBack) {
        // The user info request always sends source=1 with the given uid; the response is parsed
        // as a UserModel network model and delivered to callBack.
        HttpRequestManager.getInst().doGet("api/user/info", HttpParamsBuilder()
                .putParams("uid", uid)
                .putParams("source", "1")
                .build(), callBack, TypeTokenWrapper.getNetModelType(UserModel::class.java))
    }

    /**
     * 发送退出会话指令
     */
    fun exitTalk() {
        CommonLogger.i(TAG, "exitTalk exit talk request")
        SimpleIMManager.getInst().exitTalk()
    }

    override fun loadData() {
        // Loads only into an empty list, so a repeated call after the first page does nothing. A
        // missing or empty last message id is replaced by "0", and mCurPage goes in as loadState
        // with 20 as pageNum.
        if (mMsgList.isEmpty()) {
            var lastMsgId = mSession?.mLastMsgId
            if (lastMsgId == null || lastMsgId.isEmpty()) {
                lastMsgId = "0"
            }
            loadChatMessages(mSession?.mSessionId!!, lastMsgId,
                    mCurPage++, 20, mSession?.mLastTimeStamp!!, mFirstCallBack)
        }
    }

    /**
     * 当有新消息接收时，进行陌生人策略判断
     */
    private fun checkStrangerWhenNewMsg() {
        // A first message in the chat may get the received-from-stranger tip. While the list holds
        // at most MSG_LIMIT_TO_STRANGER + 3 = 6 rows, the reply-from-stranger view is rebound;
        // from 7 rows on, nothing happens.
        if (mMsgList.size == 1) {
            if (checkFromStranger()) {
                //需要添加模版消息
                addRecMsgFromStrangerTip()
            }
        } else if (mMsgList.size <= MSG_LIMIT_TO_STRANGER + 3) {
            //回复过程中的提示
            bindData(TAG_REPLY_FROM_STRANGER, null, null)
        }
    }

    /**
     * 与关注对象的人际关系:
     * 0:没有关系
     * 1:对方关注
     * 2:我关注
     * 3:相互关注
     * }
     *
     * @return
     */
    private fun checkFromStranger(): Boolean = mAccountInfo?.let {
        // Relations "0" and "2" count as coming from a stranger, and a null mAccountInfo also
        // yields true.
        when (it.relation) {
            "0", "2" -> true
            else -> false
        }
    } ?: true

    /**
     * 添加收到来自陌生人消息的提示
     */
    private fun addRecMsgFromStrangerTip() {
        // The tip is a local message generated with type 201 and the session id, and it is
        // appended like a received one.
        var tipMsg = IMUtils.generateTipMsg("", mSession?.mSessionId,
                201,
                1,
                mActivity.resources.getString(R.string.txt_stranger_rec_tip))
        mMsgList.add(tipMsg)
        mAdapter?.notifyItemInserted(mAdapter?.itemCount!! - 1)
        checkScroll(tipMsg)
    }

    /**
     * 首次加载后，进行陌生人策略判断
     */
    private fun checkStrangerMsgWhenLoad() {
        // Only a single-message list gets a tip: a message from the peer is checked with
        // checkFromStranger, and one of mine with checkToStranger.
        if (CollectionUtils.isEmpty(mMsgList)) {
            return
        }
        if (mMsgList.size == 1) {
            val firstMsg = mMsgList[0]
            if (TextUtils.equals(firstMsg.senderId, mSession?.mSessionId)) {
                if (checkFromStranger()) {
                    //需要添加模版消息
                    addRecMsgFromStrangerTip()
                }
            } else {
                if (checkToStranger()) {
                    //需要添加发送消息提示
                    addSendMsgToStrangerTip()
                }
            }
        }
    }

    internal fun checkMsgAfterSend() {
        // Adds the sent-to-stranger tip only when the just-sent message is the only row in the
        // list.
        if (mMsgList.size == 1 && checkToStranger()) {
            //需要添加发送消息提示
            addSendMsgToStrangerTip()
        }
    }

    /**
     * 与关注对象的人际关系:
     * 0:没有关系
     * 1:对方关注
     * 2:我关注
     * 3:相互关注
     * }
     *
     * @return
     */
    private fun checkToStranger(): Boolean {
        // Relations "0" and "1" count as sending to a stranger; a null mAccountInfo or relation
        // yields false.
        when (mAccountInfo?.relation) {
            "0", "1" -> return true
            else -> return false
        }
    }

    /**
     * 添加发送消息给陌生人的提示
     */
    private fun addSendMsgToStrangerTip() {
        var tipMsg = IMUtils.generateTipMsg("", mSession?.mSessionId,
                201,
                1,
                mActivity.resources.getString(R.string.txt_stranger_send_tip))
        mMsgList.add(tipMsg)
        mAdapter?.notifyItemInserted(mAdapter?.itemCount!! - 1)
        checkScroll(tipMsg)
    }

    /**
     * 加载下一页消息
     *
     * @param callBack
     */
    fun loadNextPage(callBack: IRequestMsgCallBack) {
        if (mMsgList.isEmpty())
            return
        // The next page is anchored on the first valid id and the timestamp of the first row, and
        // it uses the same mCurPage counter as loadData.
        val model = mMsgList[0]
        loadChatMessages(mSession?.mSessionId!!, IMUtils.findFirstValidMsgId(mMsgList),
                mCurPage++, 20, model.timeStamp, callBack)
    }

    /**
     * 从服务器加载历史消息
     *
     * @param sessionId
     * @param loadId
     * @param loadState
     * @param pageNum
     * @param loadTime
     * @param callBack
     */
    private fun loadChatMessages(sessionId: String, loadId: String?,
                                 loadState: Int, pageNum: Int,
                                 loadTime: Long, callBack: IRequestMsgCallBack?) {
        CommonLogger.i(TAG, "loadChatMessages called")
        // The loaded messages are not added to mMsgList here; each caller's callback decides
        // whether to append, merge or replace them. The wrapper only logs and forwards, and a null
        // callBack drops the result.
        SimpleIMManager.getInst().messageProcessor
                .loadHistoryMsg(sessionId, 1, loadId, loadTime, loadState, pageNum,
                        object : IRequestMsgCallBack {
                            override fun onRequestSuccess(mData: List<SimpleMsgModel>?) {
                                CommonLogger.i(TAG, "loadChatMessages onRequestSuccess mData size=${mData?.size}")
                                callBack?.onRequestSuccess(mData)
                            }

                            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                                CommonLogger.e(TAG, "loadChatMessages onRequestFailed errCode=$errCode, errMsg=$errMsg")
                                callBack?.onRequestFailed(errCode, errMsg)
                            }
                        })
    }

    /**
     * 发送消息
     *
     * @param type
     * @param content
     */
    fun sendMessage(type: Int, content: Any?) {
        // Types 0 to 3 map to text, image, video and voice; any other type is ignored. content
        // must match the type, or the cast throws.
        when (type) {
            0 -> sendTextMessage(content as String)
            1 -> sendImageMessage(content as ImageInfo)
            2 -> sendVideoMessage(content as ImageInfo)
            3 -> sendVoiceMessage(content as ImageInfo)
        }
    }

    /**
     * 发送文本消息
     *
     * @param msgContent
     */
    fun sendTextMessage(msgContent: String) {
        SimpleIMManager.getInst().sendTextMessage(getPreferContent(msgContent),
                mSession?.mSessionId,
                object : ISendCallBack<SimpleMsgModel> {
                    // startTime is taken when the send call starts. A sending update that comes
                    // within 500 ms is postponed until that mark: at 120 ms it waits 380 ms, so a
                    // quick send does not flash a sending state.
                    val startTime = System.currentTimeMillis()
                    var disposable: Disposable? = null
                    override fun onSending(sendingModel: SimpleMsgModel?, process: Int) {
                        val timeInterval = System.currentTimeMillis() - startTime
                        if (timeInterval > 500) {
                            setSending(sendingModel, process)
                        } else {
                            disposable = Observable
                                    .just(true)
                                    .delay(500 - timeInterval, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        setSending(sendingModel, process)
                                    }
                        }
                    }

                    override fun onSendSuccess(msgModel: SimpleMsgModel?) {
                        setSendResult(msgModel)
                        // Disposing the pending delayed update stops a late sending state from
                        // being drawn over the final result.
                        disposable?.dispose()
                        checkMsgAfterSend()
                    }

                    override fun onSendFailed(msgModel: SimpleMsgModel?) {
                        setSendFailedResult(msgModel)
                        disposable?.dispose()
                    }
                })
    }

    /**
     * check 文本消息的长度
     */
    private fun getPreferContent(msgContent: String): String {
        // A text longer than 1024 characters keeps its first 1023 characters without trimming; for
        // example, 1500 characters become 1023. A shorter text is trimmed.
        if (msgContent.length > 1024) {
            val result = msgContent.substring(0, 1023)
            return result
        }
        return msgContent.trim()
    }

    internal fun setSending(sendingModel: SimpleMsgModel?, process: Int) {
        CommonLogger.i(TAG, "setSending msg=${sendingModel?.id} process=$process")
        if (mActivity.isFinishing || sendingModel == null) {
            return
        }
        // indexOf relies on the model's equality. A model not yet in the list is appended and
        // scrolled into view; one already present gets a partial update with PayloadInfo(1,
        // process), and only when process is above 0.
        var msgIndex = mMsgList.indexOf(sendingModel)
        var insertItem = false
        if (msgIndex == -1) {
            mMsgList.add(sendingModel)
            insertItem = true
        }
        if (insertItem) {
            mAdapter?.notifyItemInserted(mAdapter?.itemCount!! - 1)
            scrollToLast()
        } else {
            if (process > 0) {
                mAdapter?.notifyItemChanged(msgIndex, PayloadInfo(1, process))
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param imageInfo
     */
    fun sendImageMessage(imageInfo: ImageInfo) {
        // Original images and gifs carry their size in kilobytes (2,500,000 bytes gives 2441). Any
        // other image is sent with size 0.
        val extraModel = MsgExtraModel(imageInfo)
        if (imageInfo.original || imageInfo.type == "gif") {
            //大小必须为kb
            extraModel.size = (imageInfo.size / 1024).toInt()
            realSendImageMsg(imageInfo.path, extraModel)
        } else {
            //需要压缩后发送
            extraModel.size = 0
            realSendImageMsg(imageInfo.path, extraModel)
        }
    }

    private fun realSendImageMsg(path: String, extraModel: MsgExtraModel?) {
        SimpleIMManager.getInst().sendImageMessage(path, mSession?.mSessionId, extraModel, mSendMessageCallback)
    }

    /**
     * 发送语音消息
     *
     * @param info
     */
    fun sendVoiceMessage(info: ImageInfo) {
        val extra = MsgExtraModel()
        extra.duration = info.duration
        SimpleIMManager.getInst().sendAudioMessage(info.path, mSession?.mSessionId, extra, mSendMessageCallback)
    }

    /**
     * 发送视频消息
     *
     * @param info
     */
    fun sendVideoMessage(info: ImageInfo) {
        // The video content is built by OssMediaHelper from the picked media, and the duration is
        // copied into the extra model.
        val extra = MsgExtraModel(info)
        extra.duration = info.duration
        SimpleIMManager.getInst().sendVideoMessage(OssMediaHelper.generateVideoMsgContent(info), mSession?.mSessionId, extra, mSendMessageCallback)
    }

    /**
     * 修改瞬时会话记录消息
     *
     * @param msgModel
     */
    internal fun setSendResult(msgModel: SimpleMsgModel?) {
        CommonLogger.i(TAG, "setSendResult msgId=${msgModel?.id}")
        if (mActivity.isFinishing) {
            return
        }
        // Matches by requestId, so a row added while sending is found even if the final model
        // carries a new id. If no row matches, a non-null model is appended and scrolled into
        // view; a match only refreshes that row.
        val msgIndex = findMsgByRequestId(msgModel?.requestId, mMsgList)
        if (msgIndex < 0) {
            msgModel?.let {
                mMsgList.add(msgModel)
                mAdapter?.notifyItemInserted(mMsgList.size - 1)
                scrollToLast()
            }
        } else {
            CommonLogger.i(TAG, "setSendResult, msgIndex=$msgIndex")
            mAdapter?.notifyItemChanged(msgIndex)
        }
    }

    /**
     * 设置发送失败信息
     *
     * @param msgModel
     */
    internal fun setSendFailedResult(msgModel: SimpleMsgModel?) {
        CommonLogger.i(TAG, "setSendFailedResult msgId=${msgModel?.id}")
        setSendResult(msgModel)
        // The session record is also updated with the failed message, passing false as the second
        // argument.
        SimpleIMManager.getInst().sessionProcessor?.updateSessionByMessage(msgModel, false)
    }

    /**
     * 重新发送消息
     */
    private fun handleResendMsg(msgModel: SimpleMsgModel?) {
        if (msgModel == null) return
        when (msgModel.type) {
            // Text resends go through sendTextMessage again, so the length limit and the 500 ms
            // sending delay apply once more; the other types reuse the stored content and a copy
            // of the stored extra.
            0 -> sendTextMessage(msgModel.content)
            1 -> realSendImageMsg(msgModel.content, MsgExtraModel(msgModel.extra))
            2 -> SimpleIMManager.getInst().sendVideoMessage(msgModel.content,
                    mSession?.mSessionId, MsgExtraModel(msgModel.extra), mSendMessageCallback)
            3 -> SimpleIMManager.getInst().sendAudioMessage(msgModel.content,
                    mSession?.mSessionId, MsgExtraModel(msgModel.extra), mSendMessageCallback)
        }
    }

    /**
     * 根据模拟requestId从缓存列表中找到消息的索引
     *
     * @param requestId
     * @param msgList
     * @return
     */
    private fun findMsgByRequestId(requestId: String?, msgList: ArrayList<SimpleMsgModel>?): Int {
        msgList?.let {
            // Scans from the end, so the most recent match wins; a null list gives -1.
            // TextUtils.equals treats two nulls as equal, so a null requestId matches a row whose
            // requestId is also null.
            for (i in msgList.size - 1 downTo 0) {
                if (TextUtils.equals(requestId, msgList[i].requestId)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 滚动到最新的消息
     */
    fun scrollToLast() {
        if (mActivity.isFinishing) {
            return
        }
        // Scrolls only when the bound view is a RecyclerView, and only while mAdapter is set.
        val baseView = mBaseViewRef?.get()
        if (baseView != null && baseView.view != null && baseView.view is RecyclerView) {
            val list = baseView.view as RecyclerView
            mAdapter?.let {
                CommonLogger.i(TAG, "scrollToLast, pos=${mAdapter?.itemCount!! - 1}")
                list.scrollToPosition(mAdapter?.itemCount!! - 1)
            }
        }
    }

    /**
     * 智能决断滚动到最新的消息
     *
     * @param msg
     */
    private fun checkScroll(msg: SimpleMsgModel) {
        if (mActivity.isFinishing) {
            return
        }
        val baseView = mBaseViewRef.get()
        if (baseView?.view != null) {
            val view = baseView.view
            if (view is RecyclerView) {
                val list = view as RecyclerView?
                if (list?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    calculateAndScroll(list.layoutManager, msg)
                }
            }
        }
    }

    /**
     * 决断是否需要滚动到最后一条消息
     *
     * @param layoutManager
     * @param msg
     */
    private fun calculateAndScroll(layoutManager: RecyclerView.LayoutManager?, msg: SimpleMsgModel) {
        CommonLogger.i(TAG, "calculateAndScroll layoutManager=$layoutManager")
        if (layoutManager != null) {
            // The layout manager must be a LinearLayoutManager; any other type makes the cast
            // throw.
            val linearLayoutManager = layoutManager as LinearLayoutManager?
            val lastVisibleItem = linearLayoutManager!!.findLastVisibleItemPosition()
            val totalItemCount = linearLayoutManager.itemCount
            CommonLogger.i(TAG, "calculateAndScroll lastVisibleItem=$lastVisibleItem, item count=$totalItemCount")
            // Scrolls when the last visible row is within 7 rows of the end. With 50 rows the
            // threshold is 50 - 6 - 2 = 42, so row 43 scrolls and row 40 does not.
            if (lastVisibleItem > totalItemCount - BOUNDRY_SCROLL - 2) {
                CommonLogger.i(TAG, "calculateAndScroll scrollToPosition=${totalItemCount - 1}")
                layoutManager.scrollToPosition(totalItemCount - 1)
            }
        } else {
            CommonLogger.e(TAG, "calculateAndScroll layoutManager is empty")
        }
    }

    fun destroy() {
        // Stops the read task started by init(); the event observers and the loading timer are
        // left as they are.
        mMsgReadDisposable?.dispose()
    }
}
