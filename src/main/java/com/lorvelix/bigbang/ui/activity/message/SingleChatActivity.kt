/*
 * Runs a one-to-one chat screen. It reads the stored session from the local database, sends a
 * joinTalk over IM once the window is attached, then fetches the peer's account, and only after
 * that has the presenter load the message history. The database lookup and the join/user-info
 * chain finish in either order; loadHistoryMsg uses mSessionReady and mPendingMsg so the
 * presenter's loadData runs only once a session is set. When the presenter binds the message tag,
 * the list, read state, chat-source message and input controller are set up in that order. Account
 * status and relation choose lock and relation tips, and send failures or a failed join swap the
 * input area for an error panel.
 */
package com.lorvelix.bigbang.ui.activity.message

import android.graphics.Color
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.im.model.body.RespBodyModel
import com.lorvelix.bigbang.im.model.body.SendFailedModel
import com.lorvelix.bigbang.ui.adapter.SingleChatAdapter
import com.lorvelix.bigbang.ui.controller.ChatInputViewController
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IScrollListener
import com.lorvelix.bigbang.ui.listener.ISendMsgListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.presenter.RelationHandler
import com.lorvelix.bigbang.ui.presenter.SingleChatPresenter
import com.lorvelix.bigbang.ui.view.SimpleChatItemAnimator
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.CollectionUtils
import com.lorvelix.utils.SystemTool

import io.realm.RealmObject

import org.jetbrains.anko.startActivity

class SingleChatActivity : BaseTitleActivity() {
    val TAG: String = "IMLogic#${javaClass.simpleName}"

    /**
     * Session id from the "sessionId" extra. It serves as the session key, the joinTalk target,
     * the user lookup id and the filter for send-failure events.
     */
    private var mSessionId: String? = null
    /**
     * Taken from the serializable "join_from" extra and possibly null. It is cleared once it has
     * been sent, or when joining fails.
     */
    private var mJoinFrom: JoinFromInfoModel? = null
    private var mAccountInfo: AccountInfo? = null
    /**
     * Becomes true only in setSession. loadHistoryMsg checks it to decide between loading now and
     * deferring through mPendingMsg.
     */
    private var mSessionReady: Boolean = false
    private var mSingleChatPresenter: SingleChatPresenter? = null
    /**
     * Assigned only in initInput. hideKeyboardOrRecord reaches it from the list's touch and scroll
     * handlers, so initInput has to run before the list can be touched.
     */
    private lateinit var mInputController: ChatInputViewController
    /**
     * Read once at construction. A third of this height is the shrink threshold the root layout
     * listener treats as the keyboard opening.
     */
    private val mScreenHeight = SystemTool.getScreenHeight()
    private var mSingleChatAdapter: SingleChatAdapter? = null
    /**
     * Set when history was requested before the session existed. Whichever session callback
     * arrives next replays the request and resets the flag.
     */
    private var mPendingMsg: Boolean = false
    /**
     * Created lazily by getRelationHandler and then reused for the life of the activity.
     */
    private var mRelationHandler: RelationHandler? = null

    // 布局中的视图，每次访问时查找
    private val mRvChat get() = findViewById<RecyclerView>(R.id.rv_chat)
    private val mLayoutRefresh get() = findViewById<SwipeRefreshLayout>(R.id.layout_refresh)
    private val mLayoutInput get() = findViewById<FrameLayout>(R.id.layout_input)
    private val mLayoutError get() = findViewById<FrameLayout>(R.id.layout_error)
    private val mTvErrorTip get() = findViewById<TextView>(R.id.tv_error_tip)
    private val mWidgetCommonTip get() = findViewById<View>(R.id.widget_common_tip)
    private val mWidgetRelationTip get() = findViewById<View>(R.id.widget_relation_tip)

    /**
     * 发送消息失败的观察者监听
     */
    private val mSendFailedListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            // Payloads that are not a SendFailedModel are ignored. handleSendMsgError then drops
            // failures addressed to another session.
            if (obj is SendFailedModel) {
                this@SingleChatActivity.handleSendMsgError(obj)
            }
        }
    }

    /**
     * 发送joinTalk的回调
     */
    private val mJoinTalkCallback = object : ISendCallBack<Any> {
        override fun onSendSuccess(msgModel: Any?) {
            handleJoinTalkSuccess()
        }

        // Send progress is not shown for the join request.
        override fun onSending(msgModel: Any?, process: Int) {

        }

        override fun onSendFailed(msgModel: Any?) {
            // A BaseMsgModel whose body is a RespBodyModel supplies the error text. Any other
            // failure reaches handleJoinTalkFailed without one, so user info and history still load.
            val _body = (msgModel as? BaseMsgModel<*>)?.body
            handleJoinTalkFailed((_body as? RespBodyModel)?.message)
        }
    }

    /**
     * 下拉刷新请求历史聊天记录的回调
     */
    private val mLoadMsgCallBack = object : IRequestMsgCallBack {
        // A page of older messages goes in at positions 0 to size-1. Scrolling to size-1 keeps the
        // newest message of that page in view, e.g. 20 loaded scrolls to position 19, just above
        // the old first item.
        override fun onRequestSuccess(msgList: List<SimpleMsgModel>?) {
            if (CollectionUtils.isEmpty(msgList)) {
                ToastUtils.show(R.string.txt_no_more_message)
            } else {
                mSingleChatAdapter?.run {
                    addMsgData(msgList as ArrayList<SimpleMsgModel>, false)
                    notifyItemRangeInserted(0, msgList.size)
                    mRvChat.scrollToPosition(msgList.size - 1)
                }
            }

            // The spinner is cleared on both the empty and the non-empty result, and also on
            // failure below.
            mLayoutRefresh.isRefreshing = false
        }

        override fun onRequestFailed(errCode: Int, errMsg: String?) {
            mLayoutRefresh.isRefreshing = false
        }
    }

    /**
     * 左侧按钮的点击事件
     */
    private val mLeftActionListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            onBackPressed()
        }
    }

    /**
     * 菜单按钮的点击事件
     */
    private val mMenuActionListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            showSingleDetail()
        }

    }

    /**
     * 加载用户信息的回调(需要和当前用户建立的会话)
     */
    private val mUserInfoCallback = object : IUserInfoCallback {
        override fun onGetUserSucceed(user: SimpleUserModel?) {
            // A null or empty nickname falls back to the literal title "NoName".
            title = if (TextUtils.isEmpty(user?.nickname)) {
                "NoName"
            } else {
                user?.nickname
            }
        }

        override fun onGetUserFailed(code: Int, errMsg: String?) {
        }

    }

    /**
     * 接收滚动到底部的请求
     */
    private val mScrollListener: IScrollListener = object : IScrollListener {
        // Lets the input controller ask for a scroll to the newest message; the presenter does the
        // scroll.
        override fun requestScrollToLast() {
            mSingleChatPresenter?.run {
                scrollToLast()
            }
        }
    }


    /**
     *** IBaseActivity start ******************************************************
     */

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        // Creates the presenter lazily on the first call. initViews only shows loading and calls
        // init if this has already happened.
        if (null == mSingleChatPresenter) {
            mSingleChatPresenter = SingleChatPresenter(this)
        }

        return mSingleChatPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * The chat list is the view handed to the base activity.
     */
    override fun getView(): View {
        return mRvChat
    }

    override fun isShowTip(): Boolean {
        return false
    }

    /**
     * Only two presenter tags are handled; any other tag is ignored.
     */
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        if (tag == mSingleChatPresenter?.TAG_CHAT_MESSAGE_SINGLE) {
            handleMsgLoaded()
        } else if (tag == mSingleChatPresenter?.TAG_REPLY_FROM_STRANGER) {
            // This undoes showErrorView: the input comes back and the error panel is hidden.
            mLayoutInput.visibility = View.VISIBLE
            mLayoutError.visibility = View.GONE
        }
    }

    /**
     *** IBaseActivity end ********************************************************
     */

    private fun handleMsgLoaded() {
        CommonLogger.i(TAG, "handleMsgLoaded")
        // The order matters. The adapter must exist before clearUnRead and before the list's touch
        // handlers fire, and the input controller is built last, just before loading is hidden.
        initMsgList()
        clearUnRead()
        // Where the chat was opened from goes to the peer as a chat-source message, once and only
        // after the chat is read: sent before, its session update still counted the unread ones.
        mJoinFrom?.let { SimpleIMManager.getInst().sendChatSourceMessage(it.toString(), mSessionId, null) }
        // Clearing it means a later bind with the message tag does not send the chat-source
        // message a second time.
        mJoinFrom = null
        initInput()
        mSingleChatPresenter?.hideLoading()
    }

    private fun clearUnRead() {
        // This parses as (count ?: 0) > 0. A null session therefore counts as zero, and a session
        // made by addNewSession, whose count is 0, is never cleared.
        if (mSingleChatPresenter?.mSession?.mUnreadCnt ?: 0 > 0) {
            SimpleIMManager.getInst().sessionProcessor.clearUnread(mSingleChatPresenter?.mSession)
            mSingleChatPresenter?.notifyMsgRead()
        }
    }

    override fun initViews() {
        // Loading is shown before the session query starts. handleMsgLoaded hides it once messages
        // are bound.
        mSingleChatPresenter?.run {
            showLoading()
            init()
        }

        mSessionId = intent.getStringExtra("sessionId")
        // Null when the extra is absent; in that case no chat-source message is sent.
        mJoinFrom = intent.getSerializableExtra("join_from") as JoinFromInfoModel?

        loadSession()

        // The activity is passed as the observer's owner, along with the listener that filters by
        // session id.
        EventDispatcher.getInstance().observer("event_send_msg_failed", this, mSendFailedListener)
    }

    private fun initMsgList() {
        CommonLogger.i(TAG, "initMsgList")

        mSingleChatAdapter = SingleChatAdapter(this, mSingleChatPresenter?.mMsgList)
        mSingleChatAdapter?.run {
            mUserInfoProvider = SimpleIMManager.getInst().roomHandler.userInfoProvider
        }

        mRvChat.run {
            layoutManager = LinearLayoutManager(this@SingleChatActivity)
            adapter = mSingleChatAdapter
        }
        mSingleChatPresenter?.mAdapter = mSingleChatAdapter
        mSingleChatPresenter?.scrollToLast()

        // 修改ItemAnimator
        val animator = SimpleChatItemAnimator()
        // New items animate in over 100 ms.
        animator.run {
            addDuration = 100L
            setMode(0)
        }
        mRvChat.itemAnimator = animator

        mRvChat.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Masking off the pointer-index bits makes this match only the first finger going
                // down.
                if (event != null && MotionEvent.ACTION_DOWN == event.action and MotionEvent.ACTION_MASK) {
                    hideKeyboardOrRecord()
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works
                // after the keyboard is hidden.
                return false
            }
        })

        mRvChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Every scroll state change hides the keyboard or recorder, including settling and
                // back to idle.
                hideKeyboardOrRecord()
            }

        })

        mRootContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // For example, with a 1920 px screen the offset is 640. A root bottom falling from
                // 1920 to 1100 (a drop of 820) counts as the keyboard opening and scrolls to the
                // last message.
                val offset = mScreenHeight / 3
                // Requiring both bottoms to be non-zero skips the first layout pass, where the old
                // bounds are still 0.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > offset)) {
                    if (null != mSingleChatAdapter && null != mSingleChatPresenter) {
                        mSingleChatPresenter?.scrollToLast()
                    }
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > offset)) {
                }
            }
        })

        // Pull-to-refresh is wired only if the list had items at setup; an empty chat turns it off
        // for the rest of the screen's life.
        if (null != mSingleChatAdapter && mSingleChatAdapter!!.itemCount > 0) {
            setRefreshLayout()
        } else {
            disableRefresh()
        }

    }

    /**
     * 隐藏键盘和表情或语音
     */
    private fun hideKeyboardOrRecord() {
        mInputController?.hideKeyboardAndRecord()
    }

    private fun disableRefresh() {
        mLayoutRefresh.isEnabled = false
    }

    private fun initInput() {
        CommonLogger.i(TAG, "initInput")
        // A new controller is bound to the input frame and added as a lifecycle observer of this
        // activity.
        mInputController = ChatInputViewController(mLayoutInput)
        mInputController.run {
            addScrollListener(mScrollListener)

            lifecycle.addObserver(this)

            listener = object : ISendMsgListener {
                override fun sendMessage(msgType: Int, content: Any?) {
                    // Typed, voice or image content goes to the presenter with its type code
                    // unchanged.
                    mSingleChatPresenter?.sendMessage(msgType, content)
                }
            }
        }
    }

    /**
     * 处理发送消息失败的事件
     *
     * @param failInfo
     */
    private fun handleSendMsgError(failInfo: SendFailedModel) {
        CommonLogger.i(TAG, "handleSendMsgError")

        // TextUtils.equals counts two nulls as equal, so a null target matches a null session id.
        if (!TextUtils.equals(failInfo.mToId, mSessionId)) {
            return
        }

        showErrorView(failInfo.mFailedMessage)
    }

    /**
     * 显示错误提示信息
     *
     * @param tipMsg
     */
    private fun showErrorView(tipMsg: String?) {
        CommonLogger.i(TAG, "showErrorView tipMsg=$tipMsg")

        // With a null tip the views stay as they are, so a join failure without a message keeps
        // the input usable.
        if (tipMsg != null) {
            mLayoutError.visibility = View.VISIBLE
            mLayoutInput.visibility = View.GONE
            mTvErrorTip.text = tipMsg
        }
    }

    private fun checkSource(): Boolean {
        // True only when the adapter exists and holds at least two items; e.g. an itemCount of 1
        // gives false.
        return mSingleChatAdapter != null && mSingleChatAdapter?.itemCount ?: 0 > 1
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The join request goes out each time the window is attached. Its callback leads to user
        // info and then history.
        loadData()
    }

    private fun handleJoinTalkSuccess() {
        CommonLogger.i(TAG, "handleJoinTalkSuccess")
        // A successful join moves on to fetching the peer's account.
        loadUserInfo(mSessionId)
    }

    /**
     * 处理joinTalk失败的情况，该状态下不允许发送 文字/语音/图片
     *
     * @param errMsg
     */
    private fun handleJoinTalkFailed(errMsg: String?) {
        CommonLogger.i(TAG, "handleJoinTalkFailed")
        // nothing is sent in a chat that couldn't be joined
        mJoinFrom = null

        // The error panel replaces the input only when the failure carried a message.
        showErrorView(errMsg)

        // User info, and after it history, load even when the join failed.
        loadUserInfo(mSessionId)
    }

    /**
     * 准备加载会话相关的数据
     */
    private fun loadData() {

        // mJoinTalkCallback routes the result to handleJoinTalkSuccess or handleJoinTalkFailed.
        mSingleChatPresenter?.sendJoinTalk(mSessionId, mJoinTalkCallback)
    }

    private fun loadUserInfo(uId: String?) {
        CommonLogger.i(TAG, "loadUserInfo")

        mSingleChatPresenter?.loadUserInfo(uId, object : SimpleCallBack<UserModel>() {
            override fun onRequestSuccess(data: UserModel?, successMsg: String?) {
                CommonLogger.i(TAG, "loadUserInfo success")
                // A null account skips the status and relation checks, but history still loads.
                data?.account?.run {
                    mAccountInfo = this
                    mSingleChatPresenter?.mAccountInfo = this

                    // 状态，-2 永久封号，-1 临时封号，0 正常
                    when (this.status) {
                        "-1" -> showLockTip(this.unlockTime)
                        "-2" -> showLockTip(null)
                        "0" -> {
                            // 未被封号的情况下要去检测双方的关系
                            checkRelation(this)
                        }
                    }
                }

                // Any status, including values not handled in the when, falls through to loading
                // history.
                loadHistoryMsg()
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                CommonLogger.i(TAG, "loadUserInfo failed errMsg=" + errMsg)
                // A failed lookup still loads local history, without lock or relation tips.
                loadHistoryMsg()
            }
        })

    }

    private fun loadSession() {
        mSingleChatPresenter?.loadSessionFromDB(mSessionId, object : RealmQueryCallBack {
            // List results fall back to the interface's default; only single-object and empty
            // results set the session.
            override fun backList(data: List<RealmObject>) {
                super.backList(data)
            }

            override fun backObject(data: RealmObject) {
                CommonLogger.i(TAG, "loadHistoryMsg load session succeed")
                // Objects that are not a SessionItemModel are ignored and leave mSessionReady
                // false.
                if (data is SessionItemModel) {
                    setSession(data)
                    // The session is set before the replay, so loadHistoryMsg now takes its ready
                    // branch.
                    if (mPendingMsg) {
                        loadHistoryMsg()
                        mPendingMsg = false
                    }
                }
            }

            // With no stored session, a fresh one is built. A later loadHistoryMsg then finds
            // mSessionReady true and calls the presenter's loadData, whose result sets up the list
            // and input.
            override fun backEmpty() {
                CommonLogger.i(TAG, "loadHistoryMsg load session failed")
                setSession(addNewSession())
                if (mPendingMsg) {
                    loadHistoryMsg()
                    mPendingMsg = false
                }
            }
        })
    }

    /**
     * 加载本地历史聊天记录
     */
    private fun loadHistoryMsg() {
        CommonLogger.i(TAG, "loadHistoryMsg")

        // Runs the presenter's load immediately once a session is set; otherwise the request is
        // deferred.
        if (mSessionReady) {
            mSingleChatPresenter?.loadData()
        } else {
            // The deferred request is replayed by backObject or backEmpty after setSession.
            mPendingMsg = true
        }
    }

    private fun addNewSession(): SessionItemModel {
        CommonLogger.i(TAG, "addNewSession")
        val session = SessionItemModel().apply {
            // The id is copied only when non-null; otherwise the model's own default is kept.
            this@SingleChatActivity.mSessionId?.run {
                this@apply.mSessionId = this
            }
            mSessionType = 1
            mMsgContent = ""
            mLastMsgId = "0"

            mMsgType = 0
            mLastMsgTime = ""
            // The timestamp is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            mLastTimeStamp = System.currentTimeMillis() / 1000
            mUnreadCnt = 0
        }

        return session
    }

    private fun setSession(session: SessionItemModel) {
        CommonLogger.i(TAG, "setSession session=" + session)
        mSingleChatPresenter?.mSession = session
        // After this, loadHistoryMsg calls the presenter directly instead of deferring.
        mSessionReady = true
    }

    /**
     * 显示封号的提示
     */
    private fun showLockTip(lockEndTime: String?) {
        CommonLogger.i(TAG, "showLockTip lockEndTime=" + lockEndTime)

        mWidgetCommonTip.visibility = View.VISIBLE
        // A temporary lock has a non-null end time, which is formatted into format_lock_out. A
        // permanent lock passes null and gets the fixed text.
        if (lockEndTime != null) {
            mWidgetCommonTip?.findViewById<TextView>(R.id.tv_tip_content)?.text =
                    resources.getString(R.string.format_lock_out, lockEndTime)
        } else {
            mWidgetCommonTip?.findViewById<TextView>(R.id.tv_tip_content)?.text = resources.getString(R.string.txt_tip_lock_out)
        }
    }


    /**
     * 检测双方当前的关系，显示不同的提示信息 -1 ：对方关注我 1： 我关注对方 2： 双方关注   0 ：陌生人（双方互不关注）
     *
     * @param relationModel
     */
    private fun checkRelation(relationModel: AccountInfo?) {
        CommonLogger.i(TAG, "checkRelation")
        // 已回复过或者就是互关的情况
        if (TextUtils.equals(mSingleChatPresenter?.mSession?.mRemark, "concern_presented")) {
            return
        }
        // Only "0" and "2" show a tip; "-1", "1", null and other values do nothing.
        when (relationModel?.relation) {
            "-1" -> {
                // 对方关注我你，无需处理

            }

            "0" -> {
                // 陌生人
                showConcern()
            }
            "1" -> {
                // 我关注了对方

            }
            "2" -> {
                // 双方互粉
                showFan()
            }
        }
    }

    /**
     * 显示陌生人的提示
     */
    private fun showConcern() {

        getRelationHandler()?.showConcernPeer()
    }

    /**
     * 双方互粉，显示提示
     */
    private fun showFan() {
        getRelationHandler()?.showConcernBothTip()
    }

    private fun getRelationHandler(): RelationHandler? {
        // The handler keeps the account and session as they are on this first call; later
        // setSession calls do not reach it.
        if (null == mRelationHandler) {
            mRelationHandler = RelationHandler(mAccountInfo, mSingleChatPresenter?.mSession, mWidgetRelationTip,
                    object : RelationHandler.IRelationListener {
                        override fun onRelationChanged(newRelation: String?) {
                            handleRelationChanged(newRelation)
                        }

                    })
        }

        return mRelationHandler
    }

    private fun handleRelationChanged(newRelation: String?) {
        CommonLogger.i(TAG, "handleRelationChanged newRelation=" + newRelation)

        // Only "3" changes the screen; every other value is a no-op.
        when (newRelation) {
            "0" -> {
                // 依然为陌生人

            }

            // 依然为关注关系  -1:对方关注我， 1：我关注对方

            "1" -> {

            }

            "2" -> {
                // 互关
            }
            "3" -> {
                // 互粉
                mLayoutError.visibility = View.GONE
                mLayoutInput.visibility = View.VISIBLE
                // The tip message is added after the input has been re-enabled.
                addConcernBothTipsMsg()
            }
        }
    }

    private fun addConcernBothTipsMsg() {
        // The tip is built for this session with fixed codes and the concern-both text, then
        // appended to the presenter's list.
        val msg = IMUtils.generateTipMsg("", mSessionId, 202, 1,
                resources.getString(R.string.txt_concern_both_tip))
        mSingleChatPresenter?.mMsgList?.add(msg)
        mSingleChatAdapter?.run {
            // The adapter is told an item arrived in its last slot, e.g. position 9 when it now
            // holds 10 items.
            notifyItemInserted(itemCount - 1)
        }
    }

    private fun setRefreshLayout() {
        mLayoutRefresh.run {
            setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light)

            setOnRefreshListener {
                // A pull loads older messages only when the very first item is visible.
                val firstPos = (mRvChat.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (firstPos == 0) {
                    loadNextPage()
                }
            }
        }
    }

    private fun loadNextPage() {
        // Guards against a refresh before the adapter exists or while it is still empty.
        if (mSingleChatAdapter != null && mSingleChatAdapter!!.itemCount > 0) {
            mSingleChatPresenter?.loadNextPage(mLoadMsgCallBack)
        }
    }

    /**
     *** TitleManager start *************************************************
     */

    override fun customTitle(handler: TitleHandler?) {
        // Sets the left arrow icon plus the title colour, text size and bar background through the
        // base title handler.
        mTitleHandler.customTitle(R.mipmap.ic_arrow_left_gray_trim, R.color.c_545454,
                resources.getDimensionPixelSize(R.dimen.s_17), R.color.c_a_90_ffffff)

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The menu icon gets equal d_5 padding on all four sides.
        val menu = ImageView(this).apply {
            val padding = resources.getDimensionPixelSize(R.dimen.d_5)
            setImageResource(R.mipmap.ic_menu_gray_trim)
            setPadding(padding, padding, padding, padding)
        }
        mTitleHandler.setTitleRight(menu, params)

        mTitleHandler.setTouchLeftAction(mLeftActionListener)
        mTitleHandler.setTouchRightAction(mMenuActionListener)

        // The title is filled in asynchronously by mUserInfoCallback.
        SimpleIMManager.getInst().getUserById(mSessionId, mUserInfoCallback)
    }

    /**
     *** TitleManager end ****************************************************
     */

    private fun showSingleDetail() {
        // Opens the detail screen with the session id and the account loaded so far, which may
        // still be null.
        this.startActivity<SingleDetailActivity>("sessionId" to mSessionId, "user" to mAccountInfo)

        // The observer clears the list when the detail screen posts event_clear_chat.
        EventDispatcher.getInstance().observer("event_clear_chat", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                mSingleChatPresenter?.mMsgList?.clear()
                mSingleChatAdapter?.notifyDataSetChanged()
                // It removes itself after the first event, so one clear is handled per
                // registration.
                EventDispatcher.getInstance().removeObserver("event_clear_chat", this)
            }
        })
    }

    override fun getDecorViewColor(): Int {
        return Color.WHITE
    }

    override fun onBackPressed() {
        // The base back handling runs first, then the presenter exits the talk and reports read
        // state.
        super.onBackPressed()
        mSingleChatPresenter?.exitTalk()
        mSingleChatPresenter?.sendMsgRead()
        // Requires a non-null session id, because !! throws on null.
        EventDispatcher.getInstance().postEvent("event_session_out", mSessionId!!)

        // The adapter is destroyed only if it implements IDestroyListener, before the presenter
        // itself is destroyed.
        if (mSingleChatAdapter is IDestroyListener) {
            (mSingleChatAdapter as IDestroyListener).onDestroy()
        }

        mSingleChatPresenter?.destroy()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_chat_single
    }
}
