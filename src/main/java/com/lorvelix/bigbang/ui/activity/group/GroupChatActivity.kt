/*
 * Runs the group chat room screen: it reads the group, member and owner data from the launching
 * intent, builds the mic bar, input bar, title and message list, and then reacts to string tags
 * that GroupChatPresenter delivers through bind. The message list switches between a normal layout
 * and a second layout used when the room's live_mode is 1 ("PMode"). Each layout has its own
 * adapter, background, height rules and slide animations. Layout heights are computed lazily;
 * mMaxHeightMsgList <= 0 marks them as unknown, and mPendingListTop stores a layout to apply once
 * onWindowFocusChanged can compute them. Teardown, room switching and the floating-window back
 * behaviour all go through doDestroy, or through the same presenter and room reset steps.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleActivityManager
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.alphaEnter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.MemberInfo
import com.lorvelix.bigbang.im.model.OwnerInfo
import com.lorvelix.bigbang.ui.adapter.BaseChatAdapter
import com.lorvelix.bigbang.ui.adapter.GroupNormalChatAdapter
import com.lorvelix.bigbang.ui.adapter.GroupPModeChatAdapter
import com.lorvelix.bigbang.ui.controller.GroupInputViewController
import com.lorvelix.bigbang.ui.controller.SmallAvatarController
import com.lorvelix.bigbang.ui.controller.album.AlbumGroupRecommendController
import com.lorvelix.bigbang.ui.controller.group.GroupTitleController
import com.lorvelix.bigbang.ui.listener.IInteractListener
import com.lorvelix.bigbang.ui.listener.IMicRequestListener
import com.lorvelix.bigbang.ui.listener.ISendMsgListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.listener.touch.SimpleClickEffect
import com.lorvelix.bigbang.ui.model.ImageRatioModel
import com.lorvelix.bigbang.ui.presenter.GroupChatPresenter
import com.lorvelix.bigbang.ui.presenter.MicBarHandler
import com.lorvelix.bigbang.ui.view.ShadowLayout
import com.lorvelix.bigbang.ui.view.SimpleChatItemAnimator
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.CollectionUtils
import com.lorvelix.utils.SystemTool

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.layout_activity_chat_group.*

class GroupChatActivity : BaseTitleActivity() {

    // Log tag; "IMLogic#" is put in front of the runtime class name so that lines from this screen
    // can be filtered together with the IM logic logs.
    val TAG = "IMLogic#" + javaClass.simpleName

    // Created lazily by getPresenter; most other methods use it through ?. so that they do nothing
    // while it is null.
    private var mChatPresenter: GroupChatPresenter? = null
    private var mSmallAvatarController: SmallAvatarController? = null
    private var mInputController: GroupInputViewController? = null
    // Built once by initMicBar and reused across room switches; it is also handed to the
    // presenter, and the owner online status is pushed into it.
    var mMicHandler: MicBarHandler? = null
    // Cancelled by the invite accept and refuse handlers, by switchRoom and by doDestroy.
    var mVoiceInviteDispose: Disposable? = null
    private var mTitleController: GroupTitleController? = null

    private var mGroupInfo: GroupInfoModel? = null
    private var mMineInfo: MemberInfo? = null
    private var mOwnerInfo: OwnerInfo? = null

    // Read from roomHandler.getLastMode() in loadGroupParams. A value of 0 triggers the new-group
    // dialog and hides one role toast, and 2 enables pull-to-refresh of older messages.
    private var mMode: Int? = 0
    private var mNewCreateDialog: CommonFragmentDialog? = null
    // Set while the window attributes report the zoomed state checked in
    // onWindowAttributesChanged, so that leaving that state can be detected once.
    private var mZoomInMode: Boolean = false

    // Screen height in pixels, read when the activity object is created; initListeners uses it as
    // the reference for its keyboard check.
    val mScreenHeight = SystemTool.getScreenHeight()
    // Heights in dp for the bars stacked around the message list. They are converted to pixels
    // with SystemTool.dip2px wherever they are used.
    val HEIGHT_INPUT = 50f
    val HEIGHT_TITLE = 50f
    val HEIGHT_MIC = 75f
    val HEIGHT_RECOMMEND = 220f
    val HEIGHT_OFFSET_BOARD = 10f
    val HEIGHT_IMAGE_EXPAND = 24f

    // Pixel heights for the message list in PMode: the smallest allowed height, the threshold
    // below which the expand arrow is used, and the largest height available. The first two come
    // from initMsgListHeightParams; the last is 0 until calculateMsgListMaxHeight runs.
    var mMinHeightMsgList: Int = 0
    var mShowExpandHeightMsgList: Int = 0
    var mMaxHeightMsgList: Int = 0
    var mMsgItemAnimator: SimpleChatItemAnimator? = null
    // The avatar loading is split into two steps: online members may arrive before the live info.
    // loadSmallAvatar sets the pending flag until checkSmallAvatar marks the speaker info ready
    // and replays the load.
    private var mSpeakerInfoReady = false
    private var mPendingSpeakerInfo = false
    // PMode list top that is waiting for mMaxHeightMsgList to become known. onWindowFocusChanged
    // applies it without animation and then resets it to 0.
    private var mPendingListTop: Int = 0

    // True only while the one-time recommend panel should occupy space above the message list;
    // showRecommend and hideRecommend both check it.
    private var mShowingRecommend: Boolean = false
    val KEY_SHOW_RECOMMEND = "show_recommend"

    private var mChatAdapter: BaseChatAdapter? = null

    // A tap on the row of small avatars opens the member list dialog from the title controller.
    private val mOnUserOnlineTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            mTitleController?.showMemberListDialog()
        }
    }

    private val mChatExpandTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            expandMsgList()
        }
    }

    // The height to shrink back to is the Int that showExpand stored in the arrow's tag. A tag of
    // any other type is ignored.
    private val mChatShrinkTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            val shrinkHeight = view?.tag
            if (shrinkHeight is Int) {
                shrinkMsgList(shrinkHeight)
            }
        }
    }

    // Creates the presenter on first request. The unchecked cast adapts it to the generic
    // presenter type the base activity expects.
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mChatPresenter == null) {
            mChatPresenter = GroupChatPresenter(this)
        }

        @Suppress("UNCHECKED_CAST")
        return mChatPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun getView(): View {
        return findViewById(R.id.rv_chat)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_chat_group
    }

    override fun getDecorViewColor(): Int {
        return Color.WHITE
    }

    override fun isShowTip(): Boolean {
        return true
    }

    override fun useDefaultTitle(): Boolean {
        return false
    }


    // Dispatches presenter notifications by comparing the tag with the presenter's TAG_ constants
    // in order. The online-loaded tag also refreshes the small avatars and the owner status, while
    // the plain online tag only updates the count. TAG_SHOW_EXPAND re-shows the arrow using the
    // height last stored in its tag.
    override fun bind(tag: String?, model: IBaseModel?, lists: MutableList<Any>?) {
        CommonLogger.i(TAG, "bind tag=" + tag)
        if (tag == mChatPresenter?.TAG_GROUP_MEMBER_LOADED) {
            handleMemberLoaded()
        } else if (tag == mChatPresenter?.TAG_GROUP_MEMBER_ONLINE_LOADED) {
            loadSmallAvatar()
            handleOnlineUpdate()
            checkOwnerOnline()
        } else if (tag == mChatPresenter?.TAG_GROUP_MEMBER_ONLINE) {
            handleOnlineUpdate()
        } else if (tag == mChatPresenter?.TAG_INVITE_VOICE) {
            handleVoiceInvite()
        } else if (tag == mChatPresenter?.TAG_VOICE_OFF) {
            handleVoiceOff()
        } else if (tag == mChatPresenter?.TAG_VOICE_ON) {
            handleVoiceOn()
        } else if (tag == mChatPresenter?.TAG_PMODE_ON) {
            handlePModeOn(true)
        } else if (tag == mChatPresenter?.TAG_PMODE_OFF) {
            handlePModeOff(true)
        } else if (tag == mChatPresenter?.TAG_GROUP_LIVE_INFO_LOAD) {
            handleGroupLiveInfoLoad()
        } else if (tag == mChatPresenter?.TAG_IMAGE_RATIO_CHANGED) {
            handleImageRatioUpdate(model as ImageRatioModel)
        } else if (tag == mChatPresenter?.TAG_OWNER_STATUS_IN) {
            handleOwnerIn()
        } else if (tag == mChatPresenter?.TAG_OWNER_STATUS_OUT) {
            handleOwnerOut()
        } else if (tag == mChatPresenter?.TAG_CONNECTION_LOST) {
            handleConnectionLost()
        } else if (tag == mChatPresenter?.TAG_CONNECTION_CREATE) {
            handleConnectionCreate()
        } else if (tag == mChatPresenter?.TAG_MIC_FREE_ON) {
            handleMicFreeOn()
        } else if (tag == mChatPresenter?.TAG_MIC_FREE_OFF) {
            handleMicFreeOff()
        } else if (tag == mChatPresenter?.TAG_MY_ROLE_UPDATE) {
            handleMyRoleUpdate()
        } else if (tag == mChatPresenter?.TAG_USER_APPLY) {
            handleUserApply()
        } else if (tag == mChatPresenter?.TAG_PRIVACY_CHANGED) {
            handlePrivacyChanged()
        } else if (tag == mChatPresenter?.TAG_SHOW_EXPAND) {
            showExpand(iv_action_chat_expand.tag as Int)
        }
    }

    private fun handlePrivacyChanged() {
        CommonLogger.i(TAG, "handlePrivacyChanged")
        mTitleController?.updateTitlePrivacy()
    }

    private fun handleUserApply() {
        CommonLogger.i(TAG, "handleUserApply")
    }

    // Reads the current role from the room handler rather than from mMineInfo, so it reflects the
    // update that has just arrived. It passes the role to the input bar as a string, then
    // refreshes the title for that role.
    private fun handleMyRoleUpdate() {
        CommonLogger.i(TAG, "handleMyRoleUpdate")
        val role = SimpleIMManager.getInst().roomHandler.getMineInfo()?.role
        if (role != null) {
            mInputController?.onInteractEvent("event_my_role_update", role.toString())
        }
        mTitleController?.setTitleByRole(true)
    }

    // A new intent for this activity replaces the stored one before switchRoom, because
    // loadGroupParams reads the group extras from getIntent().
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            switchRoom()
        }
    }

    // Tears down the current room and then rebuilds the screen. The old group's messages are
    // removed using mGroupInfo before initViews overwrites it with the new extras. The adapter is
    // notified after resetRoom so that the list drops the old rows before the new room loads.
    private fun switchRoom() {
        CommonLogger.i(TAG, "switchRoom")
        mVoiceInviteDispose?.dispose()

        mChatPresenter?.destroy()
        IMDataBaseHelper.getInst().removeGroupMsgFromDB(mGroupInfo?.group_id)
        mChatPresenter?.exitVoiceChannel()
        SimpleIMManager.getInst().roomHandler.resetRoom()

        mChatAdapter?.notifyDataSetChanged()

        initViews()
        loadData()
    }

    // Maps the free-mic state onto the input bar's "vchannel_state" event: free mic on sends 0 and
    // free mic off sends 1.
    private fun handleMicFreeOn() {
        CommonLogger.i(TAG, "handleMicFreeOn")
        mInputController?.onInteractEvent("vchannel_state", 0)
    }

    private fun handleMicFreeOff() {
        CommonLogger.i(TAG, "handleMicFreeOff")
        mInputController?.onInteractEvent("vchannel_state", 1)
    }

    // The connecting indicator is shown only while the activity is resumed; in the background the
    // loss is just logged.
    private fun handleConnectionLost() {
        CommonLogger.i(TAG, "handleConnectionLost")
        if (mIsResumed) {
            mChatPresenter?.showConnecting()
        }
    }

    private fun handleConnectionCreate() {
        CommonLogger.i(TAG, "handleConnectionCreate")
        mChatPresenter?.handleConnectSuccess()
    }

    // Runs once the room's live info has loaded, which is the point where the screen becomes
    // usable. It hides the loading state, releases any deferred avatar load, reveals the input and
    // title, and lets initRv pick the list mode from live_mode.
    private fun handleGroupLiveInfoLoad() {
        CommonLogger.i(TAG, "handleGroupLiveInfoLoad")
        mChatPresenter?.hideLoading()
        checkSmallAvatar()
        showInput()
        setTitle()
        initRv()
        val liveMode = SimpleIMManager.getInst().roomHandler.getGroupLiveInfo()?.live_mode
        if (liveMode != null && liveMode == 0) {
            notifyInputModeChanged(0)
        }
    }

    private fun checkSmallAvatar() {
        CommonLogger.i(TAG, "checkSmallAvatar")
        mSpeakerInfoReady = true
        if (mPendingSpeakerInfo) {
            mPendingSpeakerInfo = false
            loadSmallAvatar()
        }
    }


    // Shows the online users who are neither the group owner (mGroupInfo.uid) nor current
    // speakers. Before the speaker info is ready it only records that a load is pending.
    private fun loadSmallAvatar() {
        CommonLogger.i(TAG, "loadSmallAvatar")
        if (!mSpeakerInfoReady) {
            mPendingSpeakerInfo = true
            return
        }

        val speakerList = SimpleIMManager.getInst().roomHandler.getOnlineUsers()
        speakerList.remove(mGroupInfo?.uid)
        for (uid in SimpleIMManager.getInst().roomHandler.getSpeakerInfo()) {
            speakerList.remove(uid)
        }
        getSmallAvatarController()?.bindData(speakerList)
    }

    // Builds the controller on first use, registers it with the activity lifecycle, shares it with
    // the presenter and wires the avatar row's tap. Later calls return the same instance.
    private fun getSmallAvatarController(): SmallAvatarController? {
        if (mSmallAvatarController == null) {
            mSmallAvatarController = SmallAvatarController(layout_users_present)
            mSmallAvatarController?.let { lifecycle?.addObserver(it) }
            mChatPresenter?.mSmallAvatarController = mSmallAvatarController
            layout_users_present.setOnTouchListener(mOnUserOnlineTouchListener)
        }
        return mSmallAvatarController
    }

    private fun showInput() {
        layout_input.visibility = View.VISIBLE

        startInputAnimation()
    }

    // Alpha is set to 0 before post so the bar does not flash at its final position. The post runs
    // after layout, when height is measured, so the bar can start exactly one bar-height below and
    // slide up over 400 ms.
    private fun startInputAnimation() {
        CommonLogger.i(TAG, "startInputAnimation call")
        layout_input.alpha = 0f
        layout_input.post {
            layout_input.translationY = layout_input.height * 1f
            layout_input.animate().translationY(0f).alpha(1f).setDuration(400).start()
        }
    }

    // Switches the screen to PMode: it shows the game container, hides the recommend panel, makes
    // the bar backgrounds translucent and tells the input and interact controllers about live mode
    // 1. The list's top is set to one screen width, so the list sits under a square area. If the
    // max height is still unknown, that top waits in mPendingListTop for onWindowFocusChanged.
    private fun handlePModeOn(isAnimated: Boolean) {
        CommonLogger.i(TAG, "handlePModeOn isAnimated=" + isAnimated)
        layout_game_container.visibility = View.VISIBLE
        hideRecommend()
        layout_users_container.setBackgroundColor(resources.getColor(R.color.c_a_10_FFFFFF))
        layout_refresh.setBackgroundColor(resources.getColor(R.color.c_a_00_000000))
        layout_input.setBackgroundColor(resources.getColor(R.color.c_a_00_000000))

        notifyInputModeChanged(1)
        mChatPresenter?.getInteractController()?.onInteractEvent("set_live_mode", 1)

        if (mMaxHeightMsgList <= 0) {
            mPendingListTop = SystemTool.getScreenWidth()
        } else {
            animatePMode(SystemTool.getScreenWidth(), isAnimated)
        }
        mMsgItemAnimator?.setMode(1)
    }

    // Without animation the height change is applied at once. Otherwise the message list slides
    // out to the left while the PMode container slides in from the right over 500 ms. At the end
    // the new height is applied and the list slides back in.
    private fun animatePMode(top: Int, isAnimated: Boolean) {
        CommonLogger.i(TAG, "animatePMode top=" + top + ", isAnimated=" + isAnimated)
        if (!isAnimated) {
            performPModeMsgListChange(top)
            return
        }

        val distance = SystemTool.getScreenWidth() * 1f
        val objectAnimator1 = ObjectAnimator.ofFloat(layout_refresh, View.TRANSLATION_X, 0f, -distance).setDuration(500)
        val objectAnimator2 = ObjectAnimator.ofFloat(layout_pmode_container, View.TRANSLATION_X, distance, 0f).setDuration(500)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectAnimator1, objectAnimator2)
        animatorSet.interpolator = AnticipateOvershootInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                performPModeMsgListChange(top)
                animateMsgListShowPMode()
            }
        })
        animatorSet.start()
    }

    // The list starts 20% of its width to the right and transparent, then slides and fades into
    // place. A cancelled animation snaps it to the final position so it is not left half visible.
    fun animateMsgListShowPMode() {
        CommonLogger.i(TAG, "animateMsgListShowPMode")
        layout_refresh.translationX = layout_refresh.width * 0.2f
        layout_refresh.alpha = 0f
        layout_refresh.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(AnticipateOvershootInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        layout_refresh.translationX = 0f
                        layout_refresh.alpha = 1f
                    }
                })
    }

    // Sizes the message list for PMode as the max height minus the top area, clamped to at least
    // mMinHeightMsgList. For example, with a max of 1415 px and a top of 1080 px, the result is
    // 335 px; this is below an 864 px threshold, so with more than COUNT_SHOW_EXPAND messages it
    // collapses behind the expand arrow. Both early returns below leave the height as it is and
    // skip the adapter check at the end.
    fun performPModeMsgListChange(imageHeight: Int) {
        CommonLogger.i(TAG, "performPModeMsgListChange imageHeight=" + imageHeight)
        if (mMaxHeightMsgList <= 0) {
            calculateMsgListMaxHeight()
        }
        if (layout_refresh.layoutParams is RelativeLayout.LayoutParams) {
            var desireHeight = mMaxHeightMsgList - imageHeight
            if (desireHeight < mMinHeightMsgList) {
                desireHeight = mMinHeightMsgList
            }

            // When the arrow is already showing, refreshHeight is the list's current height
            // without the arrow strip. If the new height fits and the current height is already
            // above the threshold, nothing changes. If the list grows but both heights stay under
            // the threshold, only the arrow's height is refreshed.
            if (iv_action_chat_expand.visibility == View.VISIBLE) {
                val refreshHeight = layout_refresh.height - SystemTool.dip2px(this, HEIGHT_IMAGE_EXPAND)
                if (desireHeight <= refreshHeight) {
                    if (refreshHeight > mShowExpandHeightMsgList) {
                        return
                    }
                } else if (refreshHeight < mShowExpandHeightMsgList && desireHeight < mShowExpandHeightMsgList) {
                    // expand button already visible: keep it and only update the height
                    showExpand(desireHeight)
                    return
                }
            }

            // The tag keeps the collapsed height so that the shrink listener and the
            // TAG_SHOW_EXPAND notification can restore it later.
            iv_action_chat_expand.tag = desireHeight

            if (desireHeight > mShowExpandHeightMsgList) {
                setMsgListHeight(desireHeight)
                iv_action_chat_expand.visibility = View.GONE
            } else {
                layout_refresh.setBackgroundResource(R.drawable.bg_gradient_4d000_0000)
                if (mChatAdapter != null) {
                    val adapterSize = mChatAdapter?.itemCount!!
                    if (adapterSize > mChatPresenter?.COUNT_SHOW_EXPAND!!) {
                        //show expand item
                        showExpand(desireHeight)
                    } else {
                        setMsgListHeight(desireHeight)
                    }
                } else {
                    setMsgListHeight(desireHeight)
                }
            }
        }
        checkMsgListAdapter(true)
    }

    // Every height set here gets the extra HEIGHT_OFFSET_BOARD (10 dp); for example, at density 3
    // a request of 335 px becomes 365 px.
    private fun setMsgListHeight(desireHeight: Int) {
        layout_refresh.layoutParams.height = desireHeight + SystemTool.dip2px(this, HEIGHT_OFFSET_BOARD)
        layout_refresh.requestLayout()
    }

    // Adds the arrow's 24 dp strip to the collapsed height, shows the up arrow, and sets the tap
    // to expand. The height to shrink back to is stored in the tag.
    private fun showExpand(desireHeight: Int) {
        CommonLogger.i(TAG, "showExpand desireHeight=" + desireHeight)
        setMsgListHeight(desireHeight + SystemTool.dip2px(this, HEIGHT_IMAGE_EXPAND))
        iv_action_chat_expand.visibility = View.VISIBLE
        iv_action_chat_expand.setImageResource(R.mipmap.ic_double_arrow_up)
        iv_action_chat_expand.tag = desireHeight
        iv_action_chat_expand.setOnTouchListener(mChatExpandTouchListener)
    }

    // The expanded height is one screen width plus the arrow's measured height. The arrow's tap
    // switches to shrink, which reads the collapsed height from the tag.
    private fun expandMsgList() {
        CommonLogger.i(TAG, "expandMsgList")
        layout_refresh.setBackgroundResource(R.drawable.bg_gradient_4d000_0000)
        iv_action_chat_expand.setImageResource(R.mipmap.ic_double_arrow_down)
        iv_action_chat_expand.setOnTouchListener(mChatShrinkTouchListener)
        setMsgListHeight(SystemTool.getScreenWidth() + iv_action_chat_expand.height)
    }

    private fun shrinkMsgList(shrinkHeight: Int) {
        CommonLogger.i(TAG, "shrinkMsgList shrinkHeight=" + shrinkHeight)
        layout_refresh.setBackgroundResource(R.drawable.bg_gradient_4d000_0000)
        iv_action_chat_expand.setImageResource(R.mipmap.ic_double_arrow_up)
        iv_action_chat_expand.setOnTouchListener(mChatExpandTouchListener)
        setMsgListHeight(shrinkHeight + iv_action_chat_expand.height)
    }

    // Replaces the adapter only when its type does not match the mode, so repeated calls keep the
    // current adapter. Both adapters are built over the room handler's message list, so switching
    // mode keeps the same messages. Fading and gravity are updated on every call.
    private fun checkMsgListAdapter(isPMode: Boolean) {
        CommonLogger.i(TAG, "checkMsgListAdapter isPMode=" + isPMode)
        if (isPMode) {
            if (mChatAdapter !is GroupPModeChatAdapter) {
                mChatAdapter = GroupPModeChatAdapter(this, SimpleIMManager.getInst().roomHandler.getMsgList() as ArrayList<SimpleMsgModel>)
                setMsgListAdapter(mChatAdapter as BaseChatAdapter)
            }
        } else {
            if (mChatAdapter !is GroupNormalChatAdapter) {
                mChatAdapter = GroupNormalChatAdapter(this, SimpleIMManager.getInst().roomHandler.getMsgList() as ArrayList<SimpleMsgModel>)
                setMsgListAdapter(mChatAdapter as BaseChatAdapter)
            }
        }

        fadingMsgList(isPMode)
    }

    // A ratio report without a height falls back to half the max list height; for example, a max
    // of 1415 px gives a top of 707 px.
    private fun handleImageRatioUpdate(rationInfo: ImageRatioModel) {
        val imageHeight = rationInfo.mHeight
        if (imageHeight != null) {
            performPModeMsgListChange(imageHeight)
        } else {
            //error case, use default msg list height
            performPModeMsgListChange(mMaxHeightMsgList / 2)
        }
    }

    // The max height is computed lazily here, when the window gains or loses focus. Any PMode
    // layout deferred by handlePModeOn or handleVoiceOn is then applied without animation and
    // cleared.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (mMaxHeightMsgList <= 0) {
            calculateMsgListMaxHeight()

            if (mPendingListTop > 0) {
                animatePMode(mPendingListTop, false)
                mPendingListTop = 0
            }
        }
    }

    // Screen height minus the status bar and the title, mic and input bars (175 dp in total). For
    // example, a 2000 px screen with a 60 px status bar at density 3 gives 2000 - 60 - 525 = 1415
    // px.
    private fun calculateMsgListMaxHeight() {
        mMaxHeightMsgList = SystemTool.getScreenHeight() - SystemTool.getStatusBarHeight(this) -
                SystemTool.dip2px(this, HEIGHT_TITLE + HEIGHT_MIC + HEIGHT_INPUT)
    }

    // Returns to the normal layout: it empties the PMode container, hides the game area, restores
    // the recommend panel and the opaque bar colours, and tells the input bar mode 0. The change
    // is applied at once when the max height is still unknown or no animation is wanted.
    private fun handlePModeOff(isAnimated: Boolean) {
        CommonLogger.i(TAG, "handlePModeOff isAnimated=" + isAnimated)
        layout_pmode_container.removeAllViews()
        layout_game_container.visibility = View.GONE
        showRecommend()
        layout_users_container.setBackgroundColor(resources.getColor(R.color.c_a_90_faf9f9))
        layout_input.setBackgroundColor(resources.getColor(R.color.c_a_90_faf9f9))

        notifyInputModeChanged(0)

        if (mMaxHeightMsgList <= 0 || !isAnimated) {
            performNormalMsgListChange()
        } else {
            animateNormalMode()
        }
        mMsgItemAnimator?.setMode(0)
    }

    // Slides the PMode list out, and only after that finishes switches it to the normal layout and
    // slides it back in.
    private fun animateNormalMode() {
        animateMsgListHidePMode(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                performNormalMsgListChange()
                animateMsgListShowNormal()
            }
        })
    }

    // Resets the list to its resting position first, so the slide to the right always starts from
    // the same place.
    private fun animateMsgListHidePMode(listener: Animator.AnimatorListener) {
        layout_refresh.translationX = 0f
        layout_refresh.alpha = 1f
        layout_refresh.animate()
                .translationX(layout_refresh.width * 1f)
                .alpha(0f)
                .setDuration(500)
                .setInterpolator(AnticipateOvershootInterpolator())
                .setListener(listener)
    }

    // Reverses the PMode entry: the list comes in from the left while the PMode container leaves
    // to the right. set_live_mode 0 reaches the interact controller on both end and cancel, so an
    // interrupted animation still reports the mode.
    fun animateMsgListShowNormal() {
        CommonLogger.i(TAG, "animateMsgListShowNormal")
        layout_refresh.alpha = 1f
        val distance = SystemTool.getScreenWidth() * 1f
        val objectAnimator1 = ObjectAnimator.ofFloat(layout_refresh, View.TRANSLATION_X, -distance, 0f).setDuration(500)
        val objectAnimator2 = ObjectAnimator.ofFloat(layout_pmode_container, View.TRANSLATION_X, 0f, distance).setDuration(500)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectAnimator1, objectAnimator2)
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                mChatPresenter?.getInteractController()?.onInteractEvent("set_live_mode", 0)
            }

            override fun onAnimationCancel(animation: Animator?) {
                mChatPresenter?.getInteractController()?.onInteractEvent("set_live_mode", 0)
            }
        })
        animatorSet.start()
    }

    // A height of -1 is MATCH_PARENT, so the list fills the space below its top margin. The expand
    // arrow is hidden and the normal adapter is installed.
    fun performNormalMsgListChange() {
        CommonLogger.i(TAG, "performNormalMsgListChange")
        val layoutParams = layout_refresh.layoutParams
        layout_refresh.setBackgroundColor(resources.getColor(R.color.c_a_90_faf9f9))
        if (layoutParams is (RelativeLayout.LayoutParams)) {
            layoutParams.height = -1
            layout_refresh.requestLayout()
        }
        iv_action_chat_expand.visibility = View.GONE
        checkMsgListAdapter(false)
    }

    // The type check also filters out a null controller, because null is not an instance of
    // IInteractListener.
    private fun notifyInputModeChanged(mode: Int) {
        CommonLogger.i(TAG, "notifyInputModeChanged mode=" + mode)
        if (mInputController is IInteractListener) {
            mInputController?.onInteractEvent("set_live_mode", mode)
        }
    }

    // Only in PMode: it recomputes the max height, drops the BELOW rule on the list, and grows the
    // list's height by the change in max height compared with the value held before.
    private fun handleVoiceOff() {
        CommonLogger.i(TAG, "handleVoiceOff")
        val liveInfo = SimpleIMManager.getInst().roomHandler.getGroupLiveInfo()
        val liveMode = liveInfo?.live_mode
        if (liveMode != null && liveMode == 1) {
            val lastMaxHeight = mMaxHeightMsgList
            calculateMsgListMaxHeight()
            val layoutParams = layout_refresh.layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.removeRule(RelativeLayout.BELOW)
                layoutParams.height += mMaxHeightMsgList - lastMaxHeight
            }
        }
    }

    // Only in PMode: it keeps the distance between the max height and the current list height as a
    // pending top, and clears the max height. The next onWindowFocusChanged then recomputes the
    // max height and re-lays the list without animation.
    private fun handleVoiceOn() {
        CommonLogger.i(TAG, "handleVoiceOn")
        val liveInfo = SimpleIMManager.getInst().roomHandler.getGroupLiveInfo()
        val liveMode = liveInfo?.live_mode
        if (liveMode != null && liveMode == 1) {
            val currentMaxHeight = mMaxHeightMsgList
            mPendingListTop = currentMaxHeight - layout_refresh.height
            mMaxHeightMsgList = 0
        }
    }

    private fun handleOnlineUpdate() {
        CommonLogger.i(TAG, "handleOnlineUpdate")
        val onlineMembers = SimpleIMManager.getInst().roomHandler.membersOnLine
        if (onlineMembers != null) {
            setOnLineCount(onlineMembers.size)
        }
    }

    // The owner counts as online when any online member's uid matches the group's uid. A null
    // member list leaves the mic bar's owner state unchanged.
    private fun checkOwnerOnline() {
        CommonLogger.i(TAG, "checkOwnerOnline")
        val onlineMembers = SimpleIMManager.getInst().roomHandler.membersOnLine
        if (onlineMembers != null) {
            var isOwnerOnline = false
            for (item in onlineMembers) {
                if (TextUtils.equals(item.getUid(), mGroupInfo?.uid)) {
                    isOwnerOnline = true
                }
            }
            if (isOwnerOnline) {
                handleOwnerIn()
            } else {
                handleOwnerOut()
            }
        }
    }

    private fun handleOwnerIn() {
        CommonLogger.i(TAG, "MicBar#handleOwnerIn")
        mMicHandler?.updateOwnerOnlineStatus(true)
    }

    private fun handleOwnerOut() {
        CommonLogger.i(TAG, "MicBar#handleOwnerOut")
        mMicHandler?.updateOwnerOnlineStatus(false)
    }

    private fun handleVoiceInvite() {
        CommonLogger.i(TAG, "handleVoiceInvite")
        showVoiceInvitePopup()
    }

    var mVoiceInvitePopup: PopupWindow? = null
    // The popup is inflated once and reused for later invites. It is created focusable, spans the
    // full width, and drops down below the mic bar.
    private fun showVoiceInvitePopup() {
        if (mVoiceInvitePopup == null) {
            val view = CommonViewUtils.newInstance(this, R.layout.layout_pop_invite_mic)
            view?.findViewById<TextView>(R.id.tv_accept)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View?) {
                    onAcceptInvite()
                }
            })
            view?.findViewById<TextView>(R.id.tv_refuse)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View?) {
                    onRefuseInvite()
                }
            })
            mVoiceInvitePopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mVoiceInvitePopup?.isTouchable = true
        }
        mVoiceInvitePopup?.showAsDropDown(layout_users_mic)
    }

    // Both answers close the popup and cancel the pending invite timeout before reporting to the
    // presenter.
    private fun onAcceptInvite() {
        mVoiceInvitePopup?.dismiss()
        mVoiceInviteDispose?.dispose()
        mChatPresenter?.acceptVoiceInvite()
    }

    private fun onRefuseInvite() {
        mVoiceInvitePopup?.dismiss()
        mVoiceInviteDispose?.dispose()
        mChatPresenter?.refuseVoiceInvite()
    }

    private fun pendingInviteTimeout() {
        mVoiceInviteDispose = Observable.just(true)
                .delay(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(isRunning: Boolean) {
                        mVoiceInvitePopup?.dismiss()
                    }
                })
    }

    // The adapter gets the room's user info provider for sender details, and the presenter gets
    // the adapter so it can push message updates into it.
    private fun setMsgListAdapter(adapter: BaseChatAdapter) {
        rv_chat.adapter = adapter
        adapter.mUserInfoProvider = SimpleIMManager.getInst().roomHandler.userInfoProvider
        mChatPresenter?.setChatAdapter(adapter)
    }

    // In PMode the list fades at its vertical edges (20 dp) and sticks to the bottom of its
    // container. In normal mode it has no fade and starts at the top.
    private fun fadingMsgList(isFading: Boolean) {
        if (isFading) {
            rv_chat.isVerticalFadingEdgeEnabled = true
            rv_chat.setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.d_20))
            layout_msg_container.gravity = Gravity.BOTTOM
        } else {
            rv_chat.isVerticalFadingEdgeEnabled = false
            layout_msg_container.gravity = Gravity.TOP
        }
    }

    // Picks the layout from live_mode: only 1 gives PMode, and null or any other value gives the
    // normal layout. When the live info is null neither is applied. Pull-to-refresh stays disabled
    // unless mMode is 2.
    private fun initRv() {
        val liveInfo = SimpleIMManager.getInst().roomHandler.getGroupLiveInfo()
        if (liveInfo != null) {
            val liveMode = liveInfo.live_mode
            if (liveMode == null || liveMode != 1) {
                handlePModeOff(false)
            } else {
                handlePModeOn(false)
            }
        }

        mChatPresenter?.addFirstJoinMsgDelay()
        rv_chat.layoutManager = LinearLayoutManager(this)

        layout_refresh.isEnabled = false
        if (mMode != null && mMode!! == 2) {
            setRefreshLayout()
        }
        // The masked action is the low byte of the event action, so ACTION_DOWN matches even for
        // pointer events. Returning false lets the RecyclerView handle the touch as usual after
        // the keyboard is hidden.
        rv_chat.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val action = event?.action?.and(255)
                if (action != null && action == MotionEvent.ACTION_DOWN) {
                    SystemTool.hideKeyBoard(this@GroupChatActivity)
                }
                return false
            }
        })
        rv_chat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                SystemTool.hideKeyBoard(this@GroupChatActivity)
            }
        })
        layout_msg_container.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val action = event?.action?.and(255)
                if (action != null && action == MotionEvent.ACTION_DOWN) {
                    SystemTool.hideKeyBoard(this@GroupChatActivity)
                }
                return false
            }
        })

        // A 100 ms add animation; its mode is switched between 0 and 1 by the PMode handlers.
        mMsgItemAnimator = SimpleChatItemAnimator()
        mMsgItemAnimator?.setAddDuration(100)
        rv_chat.itemAnimator = mMsgItemAnimator

        SimpleIMManager.getInst().roomHandler.loadRecentMessages()
    }

    // Older messages are requested only when the first item is visible, meaning the list is
    // scrolled to the top.
    private fun setRefreshLayout() {
        layout_refresh.isEnabled = true
        layout_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light)
        layout_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val layoutManager = rv_chat.layoutManager as LinearLayoutManager
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                if (firstVisible == 0) {
                    loadNextPage()
                }
            }
        })
    }

    private fun loadNextPage() {
        mChatPresenter?.loadNextPage(mLoadMsgCallBack)
    }

    // Older messages are inserted at position 0, then the list scrolls to the last inserted one so
    // the view stays near where the user was; for example, 20 loaded messages scroll to position
    // 19. The refresh spinner is stopped on success, on an empty result and on failure.
    private val mLoadMsgCallBack = object : IRequestMsgCallBack {
        override fun onRequestSuccess(list: MutableList<SimpleMsgModel>?) {
            if (CollectionUtils.isEmpty(list)) {
                ToastUtils.show("no more messages found!")
            } else {
                mChatAdapter?.addMsgData(list as ArrayList<SimpleMsgModel>, false)
                mChatAdapter?.notifyItemRangeInserted(0, list!!.size)
                val callBack = findViewById<RecyclerView>(R.id.rv_chat)
                callBack.scrollToPosition(list!!.size - 1)
            }
            layout_refresh.isRefreshing = false
        }

        override fun onRequestFailed(errorCode: Int, errorMsg: String?) {
            layout_refresh.isRefreshing = false
        }
    }

    private fun setOnLineCount(count: Int) {
        tv_member_count.text = resources.getString(R.string.format_txt_member_online, count)
    }

    // Mode 0 is the only case that shows the new group dialog.
    private fun checkModeNew() {
        if (mMode != null && mMode!! == 0) {
            //show new created group detail
            showNewCreateDialog()
        }
    }

    // The dialog's button closes it and clears the reference, so a later call builds a fresh
    // dialog.
    private fun showNewCreateDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_group_success, null)
        view.findViewById<ShadowLayout>(R.id.layout_good)?.setOnTouchListener(object : OnClickEffectTouchListener(SimpleClickEffect(0.6f, 10, 150)) {
            override fun onTouchClick(view: View?) {
                mNewCreateDialog?.dismiss()
                mNewCreateDialog = null
            }
        })
        val builder = CommonFragmentDialog.Builder()
        builder.setContentView(view)
        builder.setDialogBgResId(R.drawable.bg_0000_solid)
        mNewCreateDialog = builder.build()
        mNewCreateDialog?.show(this)
    }

    // Order matters here. Title and input stay hidden until the live info loads; the height params
    // are set before any layout uses them; and the intent extras are read before the room handler
    // and mic bar receive them. This method runs again on every switchRoom.
    override fun initViews() {
        mChatPresenter?.showLoading()
        layout_title_container.visibility = View.GONE
        layout_input.visibility = View.GONE
        initMsgListHeightParams()
        mRootContainer.setBackgroundColor(Color.TRANSPARENT)
        loadGroupParams()

        SimpleIMManager.getInst().roomHandler.initGroupInfo(mGroupInfo, mMineInfo, mOwnerInfo)
        initMicBar()
        initInput()

        checkRole()
        checkRecommend()
        checkModeNew()

        initListeners()
    }

    // Resets the panel to hidden with the list top at 125 dp (title plus mic). Only the group
    // owner sees the panel, and only once per user id: the cache flag is saved before the panel is
    // shown, and the panel then moves the list top down to 345 dp.
    private fun checkRecommend() {
        mShowingRecommend = false
        layout_recommend_container.visibility = View.GONE
        setMsgListTop(HEIGHT_TITLE + HEIGHT_MIC)
        if (!SimpleIMManager.getInst().roomHandler.isOwner()) {
            return
        }

        val cacheKey = SimpleIMManager.getInst().myUid + "_" + KEY_SHOW_RECOMMEND
        if (!CommonCache.getInstance().getBooleanCache(cacheKey, false)) {
            mShowingRecommend = true
            CommonCache.getInstance().saveBooleanCache(cacheKey, true)
            showRecommend()
            AlbumGroupRecommendController(layout_recommend_container, layout_toolkit, mRecommendCloseListener)
        }
    }

    private fun showRecommend() {
        if (mShowingRecommend) {
            layout_recommend_container.visibility = View.VISIBLE
            setMsgListTop(HEIGHT_TITLE + HEIGHT_MIC + HEIGHT_RECOMMEND)
        } else {
            layout_recommend_container.visibility = View.GONE
        }
    }

    // Restores the list top only if the panel was actually taking space.
    private fun hideRecommend() {
        if (mShowingRecommend) {
            layout_recommend_container.visibility = View.GONE
            setMsgListTop(HEIGHT_TITLE + HEIGHT_MIC)
        }
    }

    private fun setMsgListTop(topMarginDp: Float) {
        CommonLogger.i(TAG, "setMsgListTop topMarginDp=" + topMarginDp)
        val layoutParams = layout_refresh.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.topMargin = SystemTool.dip2px(this, topMarginDp)
        }
    }

    private val mRecommendCloseListener = object : AlbumGroupRecommendController.IRecommendCloseListener {
        override fun onRecommendClosed() {
            handleRecommendClosed()
        }
    }

    // hideRecommend runs while the flag is still true, so it can restore the margin. Clearing the
    // flag afterwards stops keyboard-hide events from showing the panel again.
    private fun handleRecommendClosed() {
        hideRecommend()
        mShowingRecommend = false
    }

    // Both values come from the screen width; for example, 1080 px gives a minimum of 216 px and
    // an expand threshold of 864 px.
    private fun initMsgListHeightParams() {
        val screenWidth = SystemTool.getScreenWidth().toFloat()
        mMinHeightMsgList = (screenWidth / 5).toInt()
        mShowExpandHeightMsgList = (screenWidth * 0.8f).toInt()
    }

    private fun loadData() {
        mChatPresenter?.init()
    }

    // The first load starts once the window is attached; switchRoom calls loadData directly for
    // later rooms.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadData()
    }

    private fun loadGroupParams() {
        mGroupInfo = intent.getParcelableExtra<GroupInfoModel>("group")
        mMineInfo = intent.getParcelableExtra<MemberInfo>("mine_info")
        mOwnerInfo = intent.getParcelableExtra<OwnerInfo>("owner_info")
        mMode = SimpleIMManager.getInst().roomHandler.getLastMode()
    }

    // The first call needs mGroupInfo to be non-null for the constructor. Later calls reuse the
    // handler, clear its items and set the new group. Both paths then add the owner's avatar item.
    private fun initMicBar() {
        if (mMicHandler == null) {
            mMicHandler = MicBarHandler(layout_users_mic, mGroupInfo!!, MicBarHandler.TYPE_ACTION, SimpleIMManager.getInst().roomHandler.getMicItemModels())
            mChatPresenter?.setMicBarHandler(mMicHandler)
        } else {
            mMicHandler!!.clearMicBar()
            mMicHandler!!.setGroup(mGroupInfo)
        }
        CommonLogger.i(TAG, "initMicBar addOwnerItemView")
        mMicHandler?.addOwnerItemView(mOwnerInfo?.avatar)

        mMicHandler?.setMicTransition(layout_users_mic)
    }

    // Both the exit-page and group-dismiss events close the screen. The keyboard state event
    // carries a Float: 0 hides the recommend panel's space and 1 shows it, and any other value is
    // ignored.
    private fun initListeners() {
        EventDispatcher.getInstance().observer("event_exit_group_page", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, args: Any?) {
                finish()
            }
        })
        // The keyboard is treated as shown when the root's bottom rises by more than a third of
        // the screen. For example, on a 2400 px screen the limit is 800 px, and a drop from 2340
        // px to 1400 px (940 px) scrolls to the last message. Zero bottoms, as on the first
        // layout, are skipped.
        mRootContainer.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val limit_keyboard_height = mScreenHeight / 3
            if (oldBottom != 0 && bottom != 0) {
                // layout shrank by more than a third of the screen: keyboard shown
                if (oldBottom - bottom > limit_keyboard_height) {
                    mChatPresenter?.scrollToLast()
                }
            }
        }
        EventDispatcher.getInstance().observer("event_group_dismiss", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, args: Any?) {
                finish()
            }

        })

        layout_title_container.setOnTouchListener(mHideKeyBoardListener)
        EventDispatcher.getInstance().observer("event_keyboard_state", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, args: Any?) {
                val showFlag = args as Float
                if (showFlag == 0f) {
                    handleKeyBoardHidden()
                } else if (showFlag == 1f) {
                    handleKeyBoardShow()
                }
            }
        })
    }

    private val mHideKeyBoardListener = object : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            SystemTool.hideKeyBoard(this@GroupChatActivity)
            return false
        }
    }

    // Tracks whether the window is in the zoomed state, detected by a width or height of 5. The
    // first attribute change after leaving that state rebinds the list once.
    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        super.onWindowAttributesChanged(params)
        if (params?.width == 5 || params?.height == 5) {
            CommonLogger.e(TAG, "onWindowAttributesChanged in zoom mode")
            mZoomInMode = true
        } else if (mZoomInMode) {
            CommonLogger.e(TAG, "onWindowAttributesChanged zoom out")
            handleZoomOut()
            mZoomInMode = false
        }
    }

    private fun handleZoomOut() {
        mChatAdapter?.notifyDataSetChanged()
    }

    private fun handleKeyBoardHidden() {
        showRecommend()
    }

    private fun handleKeyBoardShow() {
        hideRecommend()
    }

    // Only the first call builds the input bar. Sent messages and the mic open, mute, join and
    // exit requests are all forwarded to the presenter; mic exit passes the current user's id.
    private fun initInput() {
        if (mInputController != null) {
            return
        }
        mInputController = GroupInputViewController(this, layout_input)
        mInputController?.listener = (object : ISendMsgListener {
            override fun sendMessage(type: Int, content: Any?) {
                mChatPresenter?.sendMessage(type, content)
            }
        })
        mInputController?.micStateController?.mMicListener = (object : IMicRequestListener {
            override fun requestMicOpen() {
                CommonLogger.i(TAG, "requestMicOpen call")
                mChatPresenter?.requestOpenMic()
            }

            override fun requestMicMute() {
                CommonLogger.i(TAG, "requestMicMute call")
                mChatPresenter?.requestMicMute()
            }

            override fun requestMicJoin() {
                CommonLogger.i(TAG, "requestMicJoin call")
                mChatPresenter?.requestJoinMic()
            }

            override fun requestMicExit() {
                CommonLogger.i(TAG, "requestMicExit call")
                mChatPresenter?.requestExitMic(SimpleIMManager.getInst().myUid)
            }
        })
    }

    // The role is compared as a string. The first toast is skipped when mMode is 0, the same mode
    // that shows the new group dialog.
    private fun checkRole() {
        mMineInfo?.role?.toString()?.let {
            if (TextUtils.equals(it, "9") && (mMode == null || mMode!! != 0)) {
                ToastUtils.show(R.string.txt_creator_tip)
            } else if (TextUtils.equals(it, "2")) {
                ToastUtils.show(R.string.txt_manager_tip)
            }
        }
    }

    // Builds a new title controller on each call, then slides the title down into view.
    private fun setTitle() {
        CommonLogger.i(TAG, "setTitle")
        layout_title_container.visibility = View.VISIBLE
        mTitleController = GroupTitleController(this, mChatPresenter, title_container)
        mTitleController?.generateTitle()
        startTitleAnimation()
    }

    // Same post-then-animate pattern as the input bar, but the title starts one title-height above
    // its place and moves down.
    private fun startTitleAnimation() {
        CommonLogger.i(TAG, "startTitleAnimation call")
        layout_title_container.alpha = 0f
        layout_title_container.post {
            layout_title_container.translationY = -layout_title_container.height * 1f
            layout_title_container.animate().translationY(0f).alpha(1f).setDuration(400).start()
        }
    }

    // In floating mode, two back presses close to each other fully tear down the room, remove the
    // floating view and window, finish every tracked activity and end the process. Outside
    // floating mode, back shrinks the screen into the floating view with the current group data.
    override fun onBackPressed() {
        if (FloatViewManager.getInstance().isFloatingMode) {
            if (checkExitApp()) {
                doDestroy()
                FloatViewManager.getInstance().destroyView()
                FloatViewManager.getInstance().destroyWindow()
                SimpleActivityManager.finishAll()
                exitProcess(0)
            }
        } else {
            FloatViewManager.getInstance().zoomInActivity(this, mGroupInfo, mMineInfo, mOwnerInfo)
        }
    }

    private var mLastBackTime = 0L

    // Leaving the app from the floating mode takes a second back press within 2 s.
    private fun checkExitApp(): Boolean {
        val now = System.currentTimeMillis()
        val confirmed = now - mLastBackTime < 2000
        mLastBackTime = now
        if (!confirmed) {
            ToastUtils.show(R.string.groups_tip_exit_app)
        }
        return confirmed
    }

    // Routes through postOnDestroy so the room teardown runs before the base finish.
    override fun finish() {
        CommonLogger.e(TAG, "finish called")
        postOnDestroy()
        super.finish()
    }

    override fun postOnDestroy() {
        super.postOnDestroy()
        layout_pmode_container?.removeAllViews()
        doDestroy()
    }

    // Cancels the invite timeout, destroys the presenter and input bar, detaches the adapter,
    // removes this group's stored messages and resets the shared room state. These are the same
    // reset steps switchRoom runs before loading another room.
    private fun doDestroy() {
        CommonLogger.e(TAG, "doDestroy called")
        mVoiceInviteDispose?.dispose()
        mChatPresenter?.destroy()
        mInputController?.onDestroy()
        rv_chat?.adapter = null
        IMDataBaseHelper.getInst().removeGroupMsgFromDB(mGroupInfo?.group_id)
        SimpleIMManager.getInst().roomHandler.resetRoom()
    }

    override fun startActivityAnim() {
        alphaEnter()
    }

    private fun handleMemberLoaded() {

    }
}
