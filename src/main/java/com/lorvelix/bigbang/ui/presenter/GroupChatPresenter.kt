/*
 * Runs a group chat screen by registering a room-info listener with SimpleIMManager's room handler
 * and turning each room event into adapter notifications, scroll decisions, tip dialogs, or a tag
 * passed to bindData for the view to act on. Voice actions go through a MicLogicHandler that is
 * created lazily and keyed by the group id. Sending goes through a MsgSendHandler that shares the
 * chat adapter given to setChatAdapter. Most room callbacks return early when the activity is
 * finishing or when the room handler now holds a different group than mGroup. init has to run
 * before any of this, since it captures mGroup, installs the listener and starts the live-info and
 * member loads; destroy releases the helpers and clears the group state.
 */
package com.lorvelix.bigbang.ui.presenter

import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack
import com.lorvelix.bigbang.im.callback.IRoomInfoListener
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.im.model.body.ExitGroupBodyModel
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel
import com.lorvelix.bigbang.im.model.body.KickOffBodyModel
import com.lorvelix.bigbang.im.model.body.KickOffVoiceBodyModel
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.adapter.BaseChatAdapter
import com.lorvelix.bigbang.ui.controller.SmallAvatarController
import com.lorvelix.bigbang.ui.controller.group.MemberAMenuController
import com.lorvelix.bigbang.ui.controller.interact.InteractController
import com.lorvelix.bigbang.ui.dialog.SimpleAnimateTipDialog
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IImageBoardListener
import com.lorvelix.bigbang.ui.listener.IInteractListener
import com.lorvelix.bigbang.ui.listener.IMicActionListener
import com.lorvelix.bigbang.ui.listener.IMicListener
import com.lorvelix.bigbang.ui.listener.IScrollListener
import com.lorvelix.bigbang.ui.listener.ITaskListener
import com.lorvelix.bigbang.ui.model.ImageRatioModel
import com.lorvelix.bigbang.ui.model.SimpleMicItemModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.IDisposableCallBack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

/**
 * Takes a FragmentActivity so that helpers, dialogs and controllers can be built against this
 * screen; the base class receives the same object typed as a plain Activity.
 */
class GroupChatPresenter(private val mActivity: FragmentActivity) : BasePresenter(mActivity as android.app.Activity) {

    /**
     * Built from the fixed prefix "IMLogic#" and the runtime simple class name, and used for every
     * CommonLogger call in this class.
     */
    val TAG = "IMLogic#" + this::class.java.simpleName

    /**
     * The TAG_* strings are the keys passed as the first argument to bindData. Every call sends
     * null for the other two arguments, except TAG_IMAGE_RATIO_CHANGED, which carries an
     * ImageRatioModel.
     */
    val TAG_GROUP_MEMBER_LOADED = "group_member_loaded"
    val TAG_GROUP_MEMBER_ONLINE_LOADED = "group_member_online_loaded"
    val TAG_GROUP_MEMBER_ONLINE = "group_member_online"
    val TAG_INVITE_VOICE = "voice_invite"
    val TAG_VOICE_OFF = "voice_off"
    val TAG_VOICE_ON = "voice_on"
    val TAG_GROUP_LIVE_INFO_LOAD = "group_live_info_load"
    val TAG_PMODE_ON = "pmode_on"
    val TAG_PMODE_OFF = "pmode_off"
    val TAG_IMAGE_RATIO_CHANGED = "ratio_change"
    val TAG_OWNER_STATUS_IN = "owner_in"
    val TAG_OWNER_STATUS_OUT = "owner_out"
    val TAG_CONNECTION_LOST = "connection_lost"
    val TAG_CONNECTION_CREATE = "connection_create"
    val TAG_MIC_FREE_ON = "mic_free_on"
    val TAG_MIC_FREE_OFF = "mic_free_off"
    val TAG_MY_ROLE_UPDATE = "my_role_update"
    val TAG_USER_APPLY = "user_apply"
    val TAG_PRIVACY_CHANGED = "privacy_change"
    val TAG_SHOW_EXPAND = "show_expand"

    /**
     * Used by calculateAndScroll: it auto-scrolls only when lastVisibleItem > itemCount - 6 - 2.
     * For example, with 20 items the last visible position must be 13 or more, which is within six
     * rows of the final index 19.
     */
    val BOUNDRY_SCROLL = 6
    /**
     * checkExpand compares the item count for equality with this value, so TAG_SHOW_EXPAND fires
     * when the list holds exactly 8 items, not on every count above 8.
     */
    val COUNT_SHOW_EXPAND = 8

    /**
     * Set by onReconnectSuccess and consumed by the next same-room onGroupInfoUpdate, so the
     * online-member reload waits until the group info has come back after a reconnect.
     */
    private var mPendingLoadOnline = false

    /**
     * Created on first use by getTipHandler; destroy releases it.
     */
    private var mTipHandler: TipHandler? = null
    /**
     * Registered with the room handler in init. Each callback is one kind of room event, and most
     * of them first check that the activity is alive and that the room is the same one.
     */
    private val mRoomInfoListener = object : IRoomInfoListener {
        override fun onUserIn(joinInfo: JoinGroupBodyModel?) {
            // The owner's arrival only signals the view. Any other user is added to the small
            // avatar row by uid. In both cases the event is then passed on to the room handler.
            if (SimpleIMManager.getInst().roomHandler.isOwner(joinInfo?.uid)) {
                // owner joined
                bindData(TAG_OWNER_STATUS_IN, null, null)
            } else {
                joinInfo?.uid?.let {
                    mSmallAvatarController?.joinUser(it)
                }
            }

            // Runs for every join without the finishing or same-room checks that other callbacks
            // use.
            SimpleIMManager.getInst().roomHandler?.handleNewJoinGroup(joinInfo)
        }

        // Mirrors onUserIn: the owner leaving only signals the view, other users are removed from
        // the avatar row, and the room handler always receives the exit.
        override fun onUserOut(outInfo: ExitGroupBodyModel?) {
            if (SimpleIMManager.getInst().roomHandler.isOwner(outInfo?.uid)) {
                // owner left
                bindData(TAG_OWNER_STATUS_OUT, null, null)
            } else {
                outInfo?.uid?.let {
                    mSmallAvatarController?.leaveUser(it)
                }
            }
            SimpleIMManager.getInst().roomHandler?.handleUserExitGroup(outInfo)
        }

        // The loaded list itself is not read here; the whole adapter is refreshed and the view
        // jumps to the last item.
        override fun onLoadMsgs(list: MutableList<SimpleMsgModel>?) {
            if (mActivity.isFinishing || !isSameRoom()) return
            mAdapter?.notifyDataSetChanged()
            scrollToLast()
        }

        // msgIndex is the position reported for the inserted row. The message is passed on to
        // checkScroll so calculateAndScroll can skip auto-scrolling for tip messages whose
        // senderId is "-1" in normal mode.
        override fun onNewMsg(msg: SimpleMsgModel?, msgIndex: Int) {
            if (mActivity.isFinishing || !isSameRoom()) return
            mAdapter?.notifyItemInserted(msgIndex)

            checkExpand()

            checkScroll(msg)
        }

        // Carries no finishing or same-room check; pos goes straight to the adapter as a removal
        // or a change.
        override fun onMsgUpdate(msg: SimpleMsgModel?, pos: Int, isRemove: Boolean) {
            if (isRemove) {
                mAdapter?.notifyItemRemoved(pos)
            } else {
                mAdapter?.notifyItemChanged(pos)
            }
        }

        // After a reconnect, this is where the deferred online-member reload runs. The flag is
        // cleared before the reload, so one reconnect triggers one reload.
        override fun onGroupInfoUpdate(bodyModel: GroupInfoBodyModel?) {
            if (mActivity.isFinishing || !isSameRoom()) return
            bodyModel?.run {
                handleGroupInfoUpdate(bodyModel)
            }
            if (mPendingLoadOnline) {
                mPendingLoadOnline = false
                loadMemberOnline()
            }
        }

        // The speaker list reaches the mic bar only when setMicBarHandler has supplied a handler.
        override fun onSpeakerInfoUpdate(newSpeakerInfo: MutableList<String>?) {
            mMicBarHandler?.run {
                mMicBarHandler?.updateMicBar(newSpeakerInfo as ArrayList<String>)
            }
        }

        // uidMap is not read. The view is told that members have loaded before the adapter
        // refreshes every row.
        override fun onMembersLoaded(uidMap: MutableMap<String, String>?) {
            if (mActivity.isFinishing || !isSameRoom()) return
            notifyMemberLoaded()
            mAdapter?.notifyDataSetChanged()
        }

        // Unlike onMemberOnlineLoaded, this callback sends its tag without the finishing or
        // same-room check.
        override fun onMemberOnlineUpdate(users: MutableList<SimpleUserModel>?) {
            bindData(TAG_GROUP_MEMBER_ONLINE, null, null)
        }

        override fun onMemberOnlineLoaded(users: MutableList<SimpleUserModel>?) {
            if (mActivity.isFinishing || !isSameRoom()) return
            bindData(TAG_GROUP_MEMBER_ONLINE_LOADED, null, null)
        }

        override fun onVoiceInvite() {
            if (mActivity.isFinishing || !isSameRoom()) return
            // join channel invite
            bindData(TAG_INVITE_VOICE, null, null)
        }

        // Shows the kick-off toast and asks the mic logic handler to start a pending mic join. The
        // handler is created here if it does not yet exist and mGroup has a group id.
        override fun onVoiceKickOff(kickOffInfo: KickOffVoiceBodyModel?) {
            if (mActivity.isFinishing || !isSameRoom()) return
            // TODO should to verify who is kicked off
            ToastUtils.show(R.string.txt_voice_kickoff_tip)
            getMicLogicHandler()?.startJoinMicPending()
        }

        // The screen is left only when the kicked uid equals the current user's uid:
        // GroupCoverActivity opens with the extra "group" set to the room's group_id, and this
        // activity finishes. In every case the room handler still receives the kick-off.
        override fun onKickOff(kickOffInfo: KickOffBodyModel) {
            if (TextUtils.equals(kickOffInfo.to_uid, SimpleIMManager.getInst().myUid)) {
                // remove self
                mActivity.startActivity<GroupCoverActivity>("group" to SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
                mActivity.finish()
            }

            SimpleIMManager.getInst().roomHandler?.handleKickOff(kickOffInfo)
        }

        // 0 is normal mode and 1 is pmode. live_mode is written into the room handler's
        // groupLiveInfo before the view is signalled; this presenter's mGroupLiveInfo is left
        // unchanged. Any other mode value is ignored.
        override fun onLiveMode(mode: Int) {
            when (mode) {
                0 -> {
                    // normal mode
                    showPModeOffTip()
                    SimpleIMManager.getInst().roomHandler.groupLiveInfo.live_mode = 0
                    disablePMode()
                }
                1 -> {
                    // pmode
                    showPModeOnTip()
                    SimpleIMManager.getInst().roomHandler.groupLiveInfo.live_mode = 1
                    enablePMode()
                }
            }
        }

        // Photo events go to the interact controller under "set_photo_list" and "set_photo_idx";
        // getInteractController builds the controller on first use.
        override fun onPhotoListChange(photoModel: InteractInfo) {
            getInteractController()?.onInteractEvent("set_photo_list", photoModel)
        }

        override fun onPhotoIdChanged(id: Int) {
            getInteractController()?.onInteractEvent("set_photo_idx", id)
        }

        override fun onIMConnectState(isConnected: Boolean) {
            if (isConnected) {
                bindData(TAG_CONNECTION_CREATE, null, null)
            } else {
                bindData(TAG_CONNECTION_LOST, null, null)
            }
        }

        override fun onNetWorkState(isAvailable: Boolean) {
            if (!isAvailable) {
                ToastUtils.show(R.string.txt_network_disconnect_tip)
            }
        }

        // A null role is ignored. This reads mInteractController directly, so the role event is
        // dropped when the controller has not been built yet, while the bindData call still
        // happens.
        override fun onMyRoleUpdate(newRole: String?) {
            if (newRole != null) {
                mInteractController?.onInteractEvent("event_my_role_update", newRole)
                bindData(TAG_MY_ROLE_UPDATE, null, null)
            }
        }

        // Only non-owners see the animated tip (0 public, 1 private; other values show nothing).
        // TAG_PRIVACY_CHANGED is sent for everyone, the owner included.
        override fun onPrivacyChange(isPublic: Int) {
            val roomHandler = SimpleIMManager.getInst().roomHandler
            if (!roomHandler.isOwner()) {
                when (isPublic) {
                    0 -> {
                        // public
                        showSimpleTip(R.string.txt_tip_private_off_normal, AnimationUtil.PRIVATE_OFF_ANIM)
                    }
                    1 -> {
                        // private
                        showSimpleTip(R.string.txt_tip_private_on_normal, AnimationUtil.PRIVATE_ON_ANIM)
                    }

                }
            }
            bindData(TAG_PRIVACY_CHANGED, null, null)
        }

        // A global "event_group_apply_update" event with a null payload is posted before the view
        // is signalled.
        override fun onUserApply(userInfo: UserInfoModel?) {
            EventDispatcher.getInstance().postEvent("event_group_apply_update", null)
            bindData(TAG_USER_APPLY, null, null)
        }

        // The live-info reload starts immediately. The online-member reload only sets a flag and
        // runs inside onGroupInfoUpdate.
        override fun onReconnectSuccess() {
            // reload group info to check mode and speakers
            loadGroupLiveInfo()
            // sync - calibration online member
            mPendingLoadOnline = true
        }

    }

    /**
     * Captured from the room handler in init and cleared in destroy. isSameRoom compares its
     * group_id with the room handler's current one.
     */
    var mGroup: GroupInfoModel? = null
    var mAdapter: BaseChatAdapter? = null

    /**
     * MicLogicHandler is constructed with whatever value this field holds when that handler is
     * first created, normally during init.
     */
    var mMicBarHandler: MicBarHandler? = null

    private var mMicLogicHandler: MicLogicHandler? = null
    private var mLoadingTipHandler: LoadingTipHandler? = null

    private var mInteractController: IInteractListener? = null
    /**
     * The last group live info that was applied. While it is null, handleGroupInfoUpdate takes its
     * first-load path; destroy resets it to null.
     */
    private var mGroupLiveInfo: GroupInfoBodyModel? = null
    var mSmallAvatarController: SmallAvatarController? = null

    /**
     * The first tip added through addMsg calls checkScroll with null, so the senderId "-1" skip in
     * calculateAndScroll cannot block that first scroll.
     */
    private var mPendingFirstTip = true

    /**
     * When the user's own mic turns on, the tip handler runs its task-B check, and the task-B
     * ticks then add tip B to the chat.
     */
    private val mMyMicListener = object : IMicListener {
        override fun onMicOn() {
            getTipHandler()?.checkTipB(mTaskBTickListener)
        }

        override fun onMicOff() {
            // nothing
        }
    }

    /**
     * Only "event_game_image_board_radio" is handled; its data is wrapped in an ImageRatioModel
     * and sent to the view.
     */
    private val mImageBoardListener = object : IImageBoardListener {
        override fun onEvent(event: String, eventData: Any) {
            when (event) {
                "event_game_image_board_radio" -> {
                    bindData(TAG_IMAGE_RATIO_CHANGED, ImageRatioModel(eventData), null)
                }
            }
        }
    }

    private val mMicActionListener = object : IMicActionListener {
        override fun onMicUserClick(itemView: View?) {
            // The tapped view's tag must be a SimpleMicItemModel, and its mUid is asserted
            // non-null before the account info is shown.
            if (itemView != null && itemView.tag is SimpleMicItemModel) {
                // show user info
                getAccountInfoHandler()?.showAccountInfo((itemView.tag as SimpleMicItemModel).mUid!!)
            }
        }

        // A user who goes on mic leaves the small avatar row, and a user who exits the mic rejoins
        // it (see handleUserMicOn and handleUserMicOff).
        override fun onMicUserOn(uid: String?) {
            handleUserMicOn(uid)
        }

        override fun onMicUserExit(uid: String?) {
            handleUserMicOff(uid)
        }
    }

    /**
     * The menu controller is built on the first call to getActionMenuController.
     */
    private val mActionMenuController: MemberAMenuController? by lazy { MemberAMenuController(mActivity) }

    /**
     * Built on the first send with the adapter held at that moment. setChatAdapter also pushes any
     * later adapter into it.
     */
    private var mMsgSendHandler: MsgSendHandler? = null
    /**
     * Handed to MsgSendHandler so that a send can move the list to the bottom and re-run the
     * expand check.
     */
    private val mScrollListener = object : IScrollListener {
        override fun requestScrollToLast() {
            scrollToLast()
            checkExpand()
        }
    }

    /**
     * All three conditions must hold: an adapter exists, the last applied info has live_mode 1,
     * and the item count is exactly COUNT_SHOW_EXPAND.
     */
    private fun checkExpand() {
        if (mAdapter != null && mGroupLiveInfo?.live_mode == 1
                && mAdapter?.itemCount == COUNT_SHOW_EXPAND) {
            bindData(TAG_SHOW_EXPAND, null, null)
        }
    }

    /**
     * Returns null when no handler exists yet and mGroup or its group_id is null; every voice
     * request below then does nothing.
     */
    private fun getMicLogicHandler(): MicLogicHandler? {
        if (mMicLogicHandler == null) {
            mGroup?.group_id?.apply {
                initMicHandler(this)
            }
        }
        return mMicLogicHandler
    }

    /**
     * The first call builds and initialises the handler with the current mic bar and the user's
     * own mic listener; later calls only switch its channel.
     */
    private fun initMicHandler(channelId: String) {
        if (mMicLogicHandler == null) {
            mMicLogicHandler = MicLogicHandler(mActivity, mMicBarHandler, channelId, mMyMicListener)
            mMicLogicHandler?.init()
        } else {
            mMicLogicHandler?.setChannel(channelId)
        }
    }

    /**
     * Every public voice action goes through getMicLogicHandler, so these are no-ops until a group
     * id is known or a handler already exists.
     */
    fun requestOpenMic() {
        getMicLogicHandler()?.requestOpenMic()
    }

    fun requestMicMute() {
        getMicLogicHandler()?.requestMicMute()
    }

    fun requestJoinMic() {
        getMicLogicHandler()?.requestJoinMic()
    }

    fun requestExitMic(uid: String) {
        getMicLogicHandler()?.requestExitMic(uid)
    }

    fun exitVoiceChannel() {
        getMicLogicHandler()?.exitVoiceChannel()
    }

    fun requestMicInvite(uid: String) {
        getMicLogicHandler()?.requestMicInvite(uid)
    }

    fun acceptVoiceInvite() {
        getMicLogicHandler()?.acceptVoiceInvite()
    }

    fun refuseVoiceInvite() {
        getMicLogicHandler()?.refuseVoiceInvite()
    }

    /**
     * The loading-tip handler is built on demand; destroy releases it if it was ever built.
     */
    private fun getLoadingTipHandler(): LoadingTipHandler? {
        if (mLoadingTipHandler == null) {
            mLoadingTipHandler = LoadingTipHandler(mActivity)
        }
        return mLoadingTipHandler
    }

    fun showLoading() {
        getLoadingTipHandler()?.showLoading()
    }

    fun hideLoading() {
        getLoadingTipHandler()?.hideLoading()
    }

    fun showConnecting() {
        getLoadingTipHandler()?.showConnecting()
    }

    fun handleConnectSuccess() {
        getLoadingTipHandler()?.handleConnectSuccess()
    }

    /**
     * Entering or leaving pmode only signals the view; the mode value itself is stored elsewhere.
     */
    fun enablePMode() {
        bindData(TAG_PMODE_ON, null, null)
    }

    fun disablePMode() {
        bindData(TAG_PMODE_OFF, null, null)
    }

    /**
     * Built once from the two containers found in the activity. The cast is valid because the
     * field was just assigned an InteractController. Attaching the image board listener lets ratio
     * changes reach bindData.
     */
    fun getInteractController(): IInteractListener? {
        if (mInteractController == null) {
            mInteractController = InteractController(mActivity, mActivity.findViewById(R.id.layout_pmode_container)
                    , mActivity.findViewById(R.id.layout_game_container))
            (mInteractController as InteractController).imageBoardListener = mImageBoardListener
        }
        return mInteractController
    }

    /**
     * TextUtils.equals treats two null ids as equal, so this also holds when both this presenter
     * and the room handler have no group.
     */
    private fun isSameRoom(): Boolean {
        return TextUtils.equals(mGroup?.group_id, SimpleIMManager.getInst().roomHandler?.groupInfo?.group_id)
    }

    private fun notifyMemberLoaded() {
        bindData(TAG_GROUP_MEMBER_LOADED, null, null)
    }

    /**
     * On the first update the presenter joins the voice channel unless channel_status is -1,
     * signals that live info has loaded, enters pmode if live_mode is 1, starts the tip-A check
     * and shows the speakers on the mic bar. Later updates are compared against the previous info
     * so that tips and tags fire only on transitions.
     */
    private fun handleGroupInfoUpdate(groupLiveInfo: GroupInfoBodyModel?) {
        // This repeats the caller's check; the mismatch is only logged, and the update is dropped.
        if (!isSameRoom()) {
            CommonLogger.e(TAG, "handleGroupInfoUpdate oops, bad presenter!")
            return
        }
        groupLiveInfo?.run {
            if (mGroupLiveInfo == null) {
                joinChannel(groupLiveInfo)
                // load info first
                bindData(TAG_GROUP_LIVE_INFO_LOAD, null, null)

                // already in pmode on first load
                if (groupLiveInfo.live_mode == 1) {
                    getInteractController()?.onInteractEvent("group_info", groupLiveInfo)
                    enablePMode()
                }
                getTipHandler()?.checkTipA(mTaskATickListener)

                // update mic bar
                groupLiveInfo.speakers?.run {
                    mMicBarHandler?.showMicBar()
                    mMicBarHandler?.updateMicBar(this)
                }
            } else {
                // 0 opens the channel, -1 turns it off and 1 switches to invite mode. Each handler
                // compares the new status with mGroupLiveInfo, which still holds the previous
                // status at this point.
                when (groupLiveInfo.channel_status) {
                    0 -> {
                        handleVChannelOn(groupLiveInfo)
                    }
                    -1 -> {
                        handleVChannelOff()
                    }
                    1 -> {
                        handleVChannelInvite()
                    }
                }

                // Transitions: 0 to 1 forwards the info and enables pmode; 1 to 1 only forwards
                // it; 1 to 0 disables pmode; 0 to 0 forwards it only if the interact controller
                // already exists.
                if (groupLiveInfo.live_mode == 1) { // to be live mode
                    // send group info to update
                    getInteractController()?.onInteractEvent("group_info", groupLiveInfo)
                    if (mGroupLiveInfo?.live_mode == 0) {
                        // normal to live mode
                        enablePMode()
                    }
                } else {
                    // change to origin mode or nothing
                    if (mGroupLiveInfo?.live_mode == 1) {
                        disablePMode()
                    } else {
                        mInteractController?.onInteractEvent("group_info", groupLiveInfo)
                    }
                }
            }

            // The new info is stored only after all comparisons, so the next update is compared
            // against this one.
            mGroupLiveInfo = groupLiveInfo

            // checkSubject runs after the store because it reads and then clears the subject on
            // mGroupLiveInfo.
            checkSubject()
        }
    }

    /**
     * A channel_status of -1 means the channel is off, so no join request is made. Any other
     * status, or a missing one, requests the join.
     */
    private fun joinChannel(groupLiveInfo: GroupInfoBodyModel?) {
        groupLiveInfo?.apply {
            if (this?.channel_status != -1) {
                getMicLogicHandler()?.requestJoinChannel()
            }
        }
    }

    /**
     * When the previous status was not 0, the mic-free tip and TAG_MIC_FREE_ON fire. If the
     * previous status was -1, the voice banner and mic bar are also shown. For example, -1 to 0
     * fires both, while 1 to 0 fires only the mic-free tip. The speakers are refreshed on every
     * call.
     */
    private fun handleVChannelOn(newGroupLiveInfo: GroupInfoBodyModel?) {
        if (mGroupLiveInfo?.channel_status != 0) {
            showMicFreeOnTip()
            bindData(TAG_MIC_FREE_ON, null, null)

            // when first to show mic, should show mic banner
            if (mGroupLiveInfo?.channel_status == -1) {
                bindData(TAG_VOICE_ON, null, null)
                mMicBarHandler?.showMicBar()
            }
        }
        CommonLogger.i(TAG, "handleVChannelOn call MicBar#updateMicBar")
        newGroupLiveInfo?.speakers?.let {
            mMicBarHandler?.updateMicBar(it)
        }
    }

    /**
     * Fires the mic-free-off tip and tag only when the status changes to 1.
     */
    private fun handleVChannelInvite() {
        if (mGroupLiveInfo?.channel_status != 1) {
            showMicFreeOffTip()
            bindData(TAG_MIC_FREE_OFF, null, null)
        }
    }

    /**
     * Clears the mic bar and signals voice off only when the status changes to -1.
     */
    private fun handleVChannelOff() {
        if (mGroupLiveInfo?.channel_status != -1) {
            mMicBarHandler?.clearMicBar()
            bindData(TAG_VOICE_OFF, null, null)
        }
    }

    /**
     * A non-empty subject is added to the chat as a tip message of type 203, built from the
     * format_subject string. The subject is then blanked on the stored info, so repeated calls do
     * not post it twice; a later update that carries a subject posts again.
     */
    fun checkSubject() {
        // check subject update
        if (mGroupLiveInfo == null) return
        if (TextUtils.isEmpty(mGroupLiveInfo?.subject)) return

        val tipMsg = getTipHandler()?.generateTipMsg(mGroup?.group_id, mActivity.resources.getString(R.string.format_subject, mGroupLiveInfo?.subject), 203)
        addMsg(tipMsg)
        mGroupLiveInfo?.subject = ""
    }

    /**
     * Every tip dialog here is built the same way: construct it, call initDialog, then show.
     */
    private fun showSimpleTip(tipRes: Int, animateResIds: IntArray) {
        val tipDialog = SimpleAnimateTipDialog(mActivity, animateResIds, mActivity.resources.getString(tipRes))
        tipDialog.initDialog()
        tipDialog.show()
    }

    private fun showPModeOnTip() {
        val tipDialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.PMODE_ON_ANIM, mActivity.resources.getString(R.string.txt_tip_pmode_on))
        tipDialog.initDialog()
        tipDialog.show()
    }

    private fun showPModeOffTip() {
        val tipDialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.PMODE_OFF_ANIM, mActivity.resources.getString(R.string.txt_tip_pmode_off))
        tipDialog.initDialog()
        tipDialog.show()
    }

    private fun showMicFreeOnTip() {
        val tipDialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.MIC_FREE_ON_ANIM, mActivity.resources.getString(R.string.txt_tip_mic_on))
        tipDialog.initDialog()
        tipDialog.show()
    }

    private fun showMicFreeOffTip() {
        val tipDialog = SimpleAnimateTipDialog(mActivity, AnimationUtil.MIC_FREE_OFF_ANIM, mActivity.resources.getString(R.string.txt_tip_mic_off))
        tipDialog.initDialog()
        tipDialog.show()
    }

    /**
     * mGroup is captured before the listener is installed because the callbacks compare against it
     * through isSameRoom. The mic handler is created with the mic bar held at this point. Resend
     * and delete requests arrive through EventDispatcher events registered with this activity.
     */
    fun init() {
        // init group info
        mGroup = SimpleIMManager.getInst().roomHandler.groupInfo
        // reset room info listener
        SimpleIMManager.getInst().roomHandler.setRoomInfoListener(mRoomInfoListener)
        // subscribe mic
        mGroup?.group_id?.apply {
            initMicHandler(this)
        }

        EventDispatcher.getInstance().observer("event_resend_msg_group", mActivity, mResendListener)
        EventDispatcher.getInstance().observer("event_delete_msg_group", mActivity, mDeleteListener)

        loadGroupLiveInfo()
        loadMemberInfo()
    }

    /**
     * Sends a GET to "api/group/join" with the current group_id. The response is parsed as
     * GroupInfoModel and delivered to callBack.
     */
    fun requestJoinGroup(callBack: IDisposableCallBack) {
        HttpRequestManager.getInst().doGet("api/group/join",
                HttpParamsBuilder().putParams("group_id", mGroup?.group_id).build(), callBack,
                TypeTokenWrapper.getNetModelType(GroupInfoModel::class.java))
    }

    /**
     * A reload refreshes the member list and the online list, not the live info.
     */
    override fun loadData() {
        // load member info
        loadMemberInfo()
    }

    /**
     * The full member list and the online members are two separate loads keyed by the group id,
     * each with a null callback; results come back through onMembersLoaded and
     * onMemberOnlineLoaded.
     */
    private fun loadMemberInfo() {
        // load all members
        mGroup?.group_id?.apply {
            SimpleIMManager.getInst().roomHandler.loadSimpleMemberInfo(this, null)
        }
        // load online members
        loadMemberOnline()
    }

    private fun loadMemberOnline() {
        mGroup?.group_id?.apply {
            SimpleIMManager.getInst().roomHandler.loadOnLineMember(this, null)
        }
    }

    /**
     * After 300 ms, on the main thread, the room handler's myJoinMsg is added if present.
     * addSingleMsg returns one past the inserted row: a return of 10 notifies row 9, and the list
     * then jumps to the end.
     */
    fun addFirstJoinMsgDelay() {
        Observable.just(true).delay(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean) {
                        // to add first join msg
                        SimpleIMManager.getInst().roomHandler?.run {
                            val tipModel = myJoinMsg
                            tipModel?.run {
                                val positionStart = addSingleMsg(tipModel, false)
                                mAdapter?.notifyItemInserted(positionStart - 1)
                                scrollToLast()
                            }
                        }
                    }
                })
    }

    private var mAccountInfoHandler: AccountInfoHandler? = null
    fun getTipHandler(): TipHandler? {
        if (mTipHandler == null) {
            mTipHandler = TipHandler(mActivity)
        }
        return mTipHandler
    }

    /**
     * The account info handler is built with this presenter. setChatAdapter shares the same
     * instance with the adapter.
     */
    fun getAccountInfoHandler(): AccountInfoHandler? {
        if (mAccountInfoHandler == null) {
            mAccountInfoHandler = AccountInfoHandler(mActivity, this)
        }
        return mAccountInfoHandler
    }

    /**
     * Attaching the action listener routes taps and mic on or off events from the mic bar into
     * this presenter.
     */
    fun setMicBarHandler(handler: MicBarHandler?) {
        mMicBarHandler = handler
        mMicBarHandler?.mMicActionListener = mMicActionListener
    }

    /**
     * The owner is left out of avatar-row changes. Any other user who goes on mic leaves the row,
     * and handleUserMicOff adds them back.
     */
    fun handleUserMicOn(uid: String?) {
        CommonLogger.i(TAG, "handleUserMicOn uid=$uid")
        uid?.run {
            // calc owner mic
            if (SimpleIMManager.getInst().roomHandler.isOwner(uid)) return
            mSmallAvatarController?.leaveUser(uid)
        }
    }

    fun handleUserMicOff(uid: String?) {
        CommonLogger.i(TAG, "handleUserMicOff uid=$uid")
        uid?.run {
            // calc owner mic
            if (SimpleIMManager.getInst().roomHandler.isOwner(uid)) return
            mSmallAvatarController?.joinUser(uid)
        }
    }

    fun setChatAdapter(adapter: BaseChatAdapter?) {
        mAdapter = adapter
        // sends (and their pending results) go on in the list now shown
        mMsgSendHandler?.mAdapter = adapter
        // getAccountInfoHandler creates the handler if needed, so the adapter always receives a
        // non-null instance.
        mAdapter?.mAccountInfoHandler = getAccountInfoHandler()
    }

    fun loadNextPage(callBack: IRequestMsgCallBack) {
        SimpleIMManager.getInst().roomHandler.loadNextPageMsg(mGroup?.group_id, callBack)
    }

    /**
     * No group id is passed; the manager chooses which room to load.
     */
    fun loadGroupLiveInfo() {
        SimpleIMManager.getInst().loadGroupLiveInfo()
    }

    fun exitGroup() {
        CommonLogger.i(TAG, "exitGroup exit group request")
        SimpleIMManager.getInst().roomHandler.exitGroup(null)
    }

    private fun getActionMenuController(): MemberAMenuController? {
        return mActionMenuController
    }

    /**
     * The owner gets the owner menu for the uid; every other user gets the manager menu.
     */
    fun showActionMenu(uid: String) {
        if (SimpleIMManager.getInst().roomHandler.isOwner()) {
            getActionMenuController()?.showOwnerActionMenu(uid, null)
        } else {
            getActionMenuController()?.showManagerActionMenu(uid, null)
        }
    }

    /**
     * Type 0 expects a String, and types 1, 2 and 3 (image, video, voice) expect an ImageInfo; a
     * content of any other type fails the cast. Other type values send nothing.
     */
    fun sendMessage(type: Int, content: Any?) {
        when (type) {
            0 -> {
                getMsgSendHandler()?.sendTextMessage(mGroup?.group_id, content as String)
            }
            1 -> {
                getMsgSendHandler()?.sendImageMessage(mGroup?.group_id, content as ImageInfo)
            }
            2 -> {
                getMsgSendHandler()?.sendVideoMessage(mGroup?.group_id, content as ImageInfo)
            }
            3 -> {
                getMsgSendHandler()?.sendVoiceMessage(mGroup?.group_id, content as ImageInfo)
            }
        }
    }

    /**
     * The handler receives mAdapter as it is at creation, together with the scroll listener.
     */
    private fun getMsgSendHandler(): MsgSendHandler? {
        if (mMsgSendHandler == null) {
            mMsgSendHandler = MsgSendHandler(mActivity, mAdapter, mScrollListener)
        }
        return mMsgSendHandler
    }

    private fun handleResendMsg(msgModel: SimpleMsgModel?) {
        msgModel?.apply {
            // Resend covers types 0 to 3. Image, video and voice go straight to the real send with
            // their stored extra. Other types do nothing.
            when (type) {
                0 -> {
                    getMsgSendHandler()?.sendTextMessage(toId, content)
                }
                1 -> {
                    getMsgSendHandler()?.realSendImageMsg(toId, content, MsgExtraModel(extra))
                }
                2 -> {
                    getMsgSendHandler()?.realSendVideoMsg(toId, content, MsgExtraModel(extra))
                }
                3 -> {
                    // A voice resend goes straight to the manager but uses the send handler's
                    // callback, so its result is reported the same way as the other sends.
                    SimpleIMManager.getInst().sendGroupAudioMessage(content, toId, MsgExtraModel(extra), getMsgSendHandler()?.mSendMessageCallback)
                }
            }
        }
    }

    /**
     * Only works when the bound view is a RecyclerView; it jumps, without animation, to the
     * adapter's last index.
     */
    fun scrollToLast() {
        if (mActivity.isFinishing) return
        mBaseViewRef?.get()?.view?.run {
            if (this is RecyclerView) {
                mAdapter?.let {
                    this.scrollToPosition(it.itemCount - 1)
                }
            }
        }
    }

    /**
     * Scrolls only while the list is idle, so an ongoing drag or fling is not interrupted.
     */
    private fun checkScroll(msg: SimpleMsgModel?) {
        if (mActivity.isFinishing) return

        val view = mBaseViewRef.get()
        view?.run {
            val iView = this.view
            iView?.run {
                if (this is RecyclerView) {
                    if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        calculateAndScroll(this.layoutManager, msg)
                    }
                }
            }
        }
    }

    /**
     * Uses the bottom window defined by BOUNDRY_SCROLL: the list is pulled to the end only when
     * the user is already near it. Tip messages whose senderId is "-1" do not pull the list down
     * while live_mode is 0.
     */
    private fun calculateAndScroll(layoutManager: RecyclerView.LayoutManager?, msg: SimpleMsgModel?) {
        CommonLogger.i(TAG, "calculateAndScroll layoutManager=$layoutManager")
        if (layoutManager != null) {
            val manager: LinearLayoutManager? = layoutManager as LinearLayoutManager
            val lastVisibleItem = manager?.findLastVisibleItemPosition()!!
            val itemCount = manager.itemCount
            CommonLogger.i(TAG, "calculateAndScroll lastVisibleItem=$lastVisibleItem, item count=$itemCount")
            if (lastVisibleItem > itemCount - BOUNDRY_SCROLL - 2) {
                // scroll to last
                val liveMode = SimpleIMManager.getInst().roomHandler.groupLiveInfo?.live_mode
                if (liveMode == 0 && msg != null
                        && TextUtils.equals(msg.senderId, "-1")) {
                    // ignore other user tip in non pmode
                    return
                }
                CommonLogger.i(TAG, "calculateAndScroll scrollToPosition=" + (itemCount - 1))
                layoutManager.scrollToPosition(itemCount - 1)
            }
        } else {
            CommonLogger.e(TAG, "calculateAndScroll layoutManager is empty")
        }
    }

    /**
     * After 500 ms, on the main thread, the tip is dropped if checkLastLocal reports it as already
     * present. Otherwise it is added and row startPos - 1 is notified. Only the first tip scrolls
     * with a null msg.
     */
    private fun addMsg(tipMsg: SimpleMsgModel?) {
        if (tipMsg == null) return
        Observable.just(tipMsg).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SimpleMsgModel> {
                    override fun accept(tipModel: SimpleMsgModel) {
                        val isExist = SimpleIMManager.getInst().roomHandler.checkLastLocal(tipModel)
                        if (isExist) return
                        val startPos = SimpleIMManager.getInst().roomHandler.addSingleMsg(tipModel, false)
                        mAdapter?.notifyItemInserted(startPos - 1)
                        if (mPendingFirstTip) {
                            checkScroll(null)
                            mPendingFirstTip = false
                        } else {
                            checkScroll(tipModel)
                        }
                    }
                })
    }

    /**
     * The failed row is removed before the message is sent again, so the retry appears as a new
     * row.
     */
    private val mResendListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is SimpleMsgModel) {
                mAdapter?.removeByMsg(obj)
                handleResendMsg(obj)
            }
        }
    }

    /**
     * A delete only removes the row from the adapter.
     */
    private val mDeleteListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is SimpleMsgModel) {
                mAdapter?.removeByMsg(obj)
            }
        }
    }

    /**
     * A true tick adds tip A for the current group; any other tick value is ignored.
     */
    private val mTaskATickListener = object : ITaskListener {
        override fun onTick(obj: Any) {
            if (obj is Boolean && obj) {
                addMsg(getTipHandler()?.generateTipA(mGroup?.group_id))
            }
        }
    }

    /**
     * Same as task A, but for tip B, which is armed when the user's own mic turns on.
     */
    private val mTaskBTickListener = object : ITaskListener {
        override fun onTick(obj: Any) {
            if (obj is Boolean && obj) {
                addMsg(getTipHandler()?.generateTipB(mGroup?.group_id))
            }
        }
    }

    /**
     * Releases the tip, mic and loading helpers and the adapter if it implements IDestroyListener.
     * Clearing mGroupLiveInfo means a later update would take the first-load path again.
     */
    fun destroy() {
        CommonLogger.i(TAG, "destroy")
        mTipHandler?.destroy()
        if (mAdapter is IDestroyListener) {
            (mAdapter as IDestroyListener).onDestroy()
        }
        mMicLogicHandler?.destroy()
        mLoadingTipHandler?.destroy()
        mGroupLiveInfo = null
        mGroup = null
    }

}
