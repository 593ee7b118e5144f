/*
 * Builds a profile dialog for one user in a room, shows it at the bottom at full width, then
 * fetches that user's info over HTTP and only afterwards fills the views and attaches touch
 * handling. One touch listener routes taps to follow or unfollow, the at event, chat, gift, mic or
 * a more menu. The more menu opens confirmation dialogs or action sheets whose listener and
 * callback classes call the room handler and close this dialog through its public mDialog.
 * mAccountInfo is assigned in initDialog, so every action path needs the fetch to have succeeded.
 * When the content view detaches, mView and mDialog are nulled, and later view updates and
 * dismisses from callbacks do nothing.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawRight
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.common.span.CenterImageSpan
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.controller.profile.ProfileInfoController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.view.AccountView
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.RoundTextView
import com.lorvelix.bigbang.ui.view.expandable.ExpandableTextView
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class AccountDialog(context: Context?, builder: Builder) {
    /**
     * Action codes passed to Builder.mListener.onDialogAction; the touch handler sends
     * DIALOG_CHAT, DIALOG_GIVE_GIFT, DIALOG_OFF_MIC and DIALOG_INVITE_MIC, each with the account's
     * uid.
     */
    companion object {
        const val DIALOG_CHAT = 6002
        const val DIALOG_GIVE_GIFT = 6003
        const val DIALOG_OFF_MIC = 6004
        const val DIALOG_INVITE_MIC = 6005
        const val DIALOG_ACTION_MENU = 6006
    }

    /**
     * Uid copied from the builder in init and used for the info request, the follow model and
     * every role or kick call made by the helper listener classes; the touch handler uses
     * mAccountInfo.uid from the response instead.
     */
    var mUid: String? = null
    /**
     * Inflated profile layout; nulled on detach, after which initDialog and setFollowText reach no
     * views.
     */
    private var mView: View? = null
    /**
     * Assigned only in initDialog from the fetched response; reading it earlier throws, which is
     * why the touch listeners are attached only after this assignment.
     */
    lateinit var mAccountInfo: AccountInfo
    lateinit var mBuilder: Builder
    lateinit var mContext: Context

    /**
     * Host dialog, public so the callback classes can dismiss it; null once the content view has
     * detached.
     */
    var mDialog: CommonFragmentDialog? = null
    /**
     * Created in initDialog over group_dialog_fl_info; its rv root is searched for the line,
     * counts, intro, lock and action views that initDialog hides.
     */
    private lateinit var mInfoController: ProfileInfoController
    /**
     * Single touch listener for every tappable view, dispatching on view id; it is attached in
     * initDialog, so it only fires once account data exists.
     */
    var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.group_dialog_avatar -> {
                    // Opens ProfileActivity with the account uid passed as the "uid" extra.
                    mContext?.apply {
                        startActivity<ProfileActivity>("uid" to mAccountInfo.uid)
                    }
                }
                R.id.group_dialog_follow -> {
                    // Relation "1" or "3" unfollows and "0" or "2" follows; any other value, null
                    // or "-1" included, makes the tap do nothing. FollowManager reports back to
                    // mFollowListener, which redraws the label.
                    if (mAccountInfo.relation == "1" || mAccountInfo.relation == "3") {
                        FollowManager.getInstance()
                                .setModel(FollowInfoModel(mUid))
                                .setAccount(mAccountInfo)
                                .setFollowListener(mFollowListener)
                                .unFollow()
                    } else if (mAccountInfo.relation == "0" || mAccountInfo.relation == "2") {
                        // The follow model also carries the current room's group_id, or null when
                        // the room handler has no group info, plus the constant 1.
                        FollowManager.getInstance()
                                .setModel(FollowInfoModel(mUid, SimpleIMManager.getInst().roomHandler.groupInfo?.group_id, 1))
                                .setFollowListener(mFollowListener)
                                .follow()
                    }
                }
                R.id.group_dialog_at -> {
                    // Posts the nickname under event_group_at, then posts
                    // event_dismiss_online_list, and only then dismisses this dialog.
                    EventDispatcher.getInstance().postEvent("event_group_at", mAccountInfo.nickname)
                    EventDispatcher.getInstance().postEvent("event_dismiss_online_list", null)
                    mDialog?.dismiss()
                }
                R.id.group_dialog_chat -> {
                    // Opens the chat first, then notifies the builder's listener, then dismisses.
                    SimpleIMManager.getInst().openChat(mContext, mAccountInfo.uid, null)
                    mBuilder.mListener?.onDialogAction(DIALOG_CHAT, mAccountInfo.uid)
                    mDialog?.dismiss()
                }
                R.id.group_dialog_iv_gift -> {
                    mBuilder.mListener?.onDialogAction(DIALOG_GIVE_GIFT, mAccountInfo.uid)
                    EventDispatcher.getInstance().postEvent("event_dismiss_online_list", null)
                    mDialog?.dismiss()
                }
                R.id.group_dialog_tv_mic -> {
                    // mMic chooses the same branch initDialog used to label this button: off-mic,
                    // which also logs an analytics event, or invite.
                    if (mBuilder.mMic) {
                        mBuilder.mListener?.onDialogAction(DIALOG_OFF_MIC, mAccountInfo.uid)
                        MobclickAgent.onEvent(mContext, "event_click_my_checkin_box_silence")
                    } else {
                        mBuilder.mListener?.onDialogAction(DIALOG_INVITE_MIC, mAccountInfo.uid)
                    }
                    mDialog?.dismiss()
                }
                R.id.group_dialog_iv_more -> {
                    // This dialog stays open and the more menu is shown over it.
                    setMoreDialog()
                }
            }
        }
    }

    /**
     * Does nothing if context is null, leaving the lateinit fields unset. Otherwise it inflates,
     * builds and shows the dialog before requesting data, so the sheet shows the bare layout until
     * getAccountInfo's response calls initDialog.
     */
    init {
        if (context != null) {
            this.mContext = context
            mUid = builder.mUid
            mBuilder = builder
            if (mDialog == null || mDialog?.dialog == null) {
                mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_profile)
                mDialog = CommonFragmentDialog.Builder()
                        .setContentView(mView)
                        .setDialogBgResId(R.drawable.shape_transparent_bg)
                        .build()
                // Hides the soft keyboard of the activity that owns the inflated view before the
                // dialog is shown.
                SystemTool.hideKeyBoard(ContextUtils.getActivityFromView(mView))
                mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
                getAccountInfo()
                // Dropping mView and mDialog on detach makes pending callbacks skip their view
                // updates and dismisses rather than act on a closed dialog.
                mView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View?) {
                    }

                    override fun onViewDetachedFromWindow(v: View?) {
                        mView = null
                        mDialog = null
                    }
                })
            }
        }
    }

    /**
     * Fills the views from the fetched account and the room's group info and wires up taps; called
     * only from getAccountInfo's success path. mAccountInfo is assigned first because
     * setFollowText and the touch handler read it.
     */
    private fun initDialog(account: AccountInfo, groupInfo: GroupInfoModel?) {
        mAccountInfo = account
        mView?.apply {
            findViewById<RoundImageView>(R.id.group_dialog_avatar)?.apply {
                loadCImgByDeftBorder(account.avatar)
            }
            findViewById<TextView>(R.id.group_dialog_nickname)?.apply {
                text = account.nickname
            }
            // Role "9" draws ic_group_owner and "2" draws ic_group_manager to the right of the
            // nickname; any other role, null included, clears the right drawable.
            when (mBuilder.mRole) {
                "9" -> {
                    findViewById<TextView>(R.id.group_dialog_nickname)?.drawRight(R.mipmap.ic_group_owner)
                }
                "2" -> {
                    findViewById<TextView>(R.id.group_dialog_nickname)?.drawRight(R.mipmap.ic_group_manager)
                }
                else -> {
                    findViewById<TextView>(R.id.group_dialog_nickname)?.drawRight(null)
                }
            }
            findViewById<AccountView>(R.id.group_dialog_info)?.apply {
                setAccountInfo(account)
            }
            // A new controller is built on each call, replacing any earlier one.
            mInfoController = ProfileInfoController(findViewById<FrameLayout>(R.id.group_dialog_fl_info) as ViewGroup)
            mInfoController.setAccountInfo(account, groupInfo, true)
            // Runs after the controller has filled its views, so setFollowText's hiding of
            // group_dialog_ll_action for relation "-1" is not undone.
            setFollowText()
            mInfoController.rv.findViewById<View>(R.id.profile_view_line)?.visibility = View.GONE

            // Any status other than "0", null included, hides the action row, the counts and the
            // intro, and pushes the lock view down 30dp; the cast requires the lock view's parent
            // to use LinearLayout params.
            if (account.status != "0") {
                mInfoController.rv.findViewById<ConstraintLayout>(R.id.group_dialog_ll_action)?.visibility = View.GONE
                mInfoController.rv.findViewById<LinearLayout>(R.id.profile_ll_count)?.visibility = View.GONE
                mInfoController.rv.findViewById<ExpandableTextView>(R.id.profile_tv_intro)?.visibility = View.GONE
                (mInfoController.rv.findViewById<TextView?>(R.id.profile_tv_lock)?.layoutParams as LinearLayout.LayoutParams).topMargin = mInfoController.rv.dip(30)
            }

            // The mic button starts hidden. An owner sees off-mic when mMic is set, otherwise
            // invite unless relation is "-1"; a non-owner sees off-mic only when relation is "-1"
            // and mMic is set. For example, an owner opening a relation "0" user with mMic false
            // sees invite in c_25de95.
            findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.visibility = View.GONE
            if (SimpleIMManager.getInst().roomHandler.isOwner()) {
                if (mBuilder.mMic) {
                    findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.visibility = View.VISIBLE
                    findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.text = mContext?.getString(R.string.tip_group_off_mic)
                    findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.setContentColorResource(R.color.c_ff4800)
                } else {
                    if (account.relation != "-1") {
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.visibility = View.VISIBLE
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.text = mContext?.getString(R.string.tip_group_invite_mic)
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.setContentColorResource(R.color.c_25de95)
                    }
                }
            } else {
                if (account.relation == "-1") {
                    if (mBuilder.mMic) {
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.visibility = View.VISIBLE
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.text = mContext?.getString(R.string.tip_group_off_mic)
                        findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.setContentColorResource(R.color.c_ff4800)
                    }

                }

            }
            // Relation "-1" hides the more and gift icons and leaves the at and chat labels as
            // laid out. Otherwise the at label is set only for gender "1" or "2", any other gender
            // keeps the layout text, and chat always gets its icon label.
            if (account.relation != "-1") {
                if (account.gender == "1") {
                    setActionText(findViewById(R.id.group_dialog_at), R.mipmap.ic_action_at_gray, R.string.txt_he)
                } else if (account.gender == "2") {
                    setActionText(findViewById(R.id.group_dialog_at), R.mipmap.ic_action_at_gray, R.string.txt_she)
                }
                setActionText(findViewById(R.id.group_dialog_chat), R.mipmap.ic_action_chat_gray, R.string.txt_action_chat)
            } else {
                findViewById<ImageView>(R.id.group_dialog_iv_more).visibility = View.GONE
                findViewById<ImageView>(R.id.group_dialog_iv_gift).visibility = View.GONE
            }
            // Listeners are attached last, once every view above is configured.
            findViewById<RoundImageView>(R.id.group_dialog_avatar)?.setOnTouchListener(mTouchListener)
            findViewById<TextView>(R.id.group_dialog_follow)?.setOnTouchListener(mTouchListener)
            findViewById<TextView>(R.id.group_dialog_at)?.setOnTouchListener(mTouchListener)
            findViewById<TextView>(R.id.group_dialog_chat)?.setOnTouchListener(mTouchListener)
            findViewById<ImageView>(R.id.group_dialog_iv_gift)?.setOnTouchListener(mTouchListener)
            findViewById<RoundTextView>(R.id.group_dialog_tv_mic)?.setOnTouchListener(mTouchListener)
            findViewById<ImageView>(R.id.group_dialog_iv_more)?.setOnTouchListener(mTouchListener)
            // When the controller reports turnGroupAction, its default runs and then this dialog
            // closes.
            mInfoController.setActionListener(object : ProfileInfoController.ProfileListener {
                override fun turnGroupAction() {
                    super.turnGroupAction()
                    mDialog?.dismiss()
                }
            })
        }
    }


    /**
     * 右上角更多列表
     */
    fun setMoreDialog() {
        // Menu items depend on the viewer's standing and the target's mRole, with owner checked
        // before manager. An owner gets set-manager and remove (200, 201) for role "1",
        // cancel-manager (100) for "2" and lift-away (300) for anything else. A manager gets
        // remove for "1", nothing extra for "2" or "9", and lift-away otherwise. Report (type 1)
        // is always appended last, so a viewer who is neither owner nor manager gets a one-item
        // menu.
        var mList: MutableList<CommonDialogInfo> = mutableListOf()
        when {
            SimpleIMManager.getInst().roomHandler.isOwner() -> {
                when (mBuilder.mRole) {
                    "1" -> {
                        mList.add(CommonDialogInfo(200, R.string.txt_set_manager))
                        mList.add(CommonDialogInfo(201, R.string.txt_remove_member))
                    }
                    "2" -> {
                        mList.add(CommonDialogInfo(100, R.string.txt_cancel_manager))
                    }
                    else -> {
                        mList.add(CommonDialogInfo(300, R.string.txt_lift_away))
                    }
                }
            }
            SimpleIMManager.getInst().roomHandler.isManager() -> {
                when (mBuilder.mRole) {
                    "1" -> {
                        mList.add(CommonDialogInfo(201, R.string.txt_remove_member))
                    }
                    "2", "9" -> {
                    }
                    else -> {
                        mList.add(CommonDialogInfo(300, R.string.txt_lift_away))
                    }
                }

            }
        }

        mList.add(CommonDialogInfo(1, mContext.resources?.getString(R.string.txt_report)))
        // mMoreListener maps the chosen item's type back to the matching method.
        ActionDialog(mContext, mList, mMoreListener).show()
    }


    /**
     * 设置管理员
     */
    fun setManager() {
        // Only the right button has a listener; SetManagerClickListener sets mUid's role to "2",
        // the role for which setMoreDialog then offers cancel-manager.
        val title = mContext.getString(R.string.dialog_title_set_manager, mAccountInfo.nickname)
        val info = mContext.getString(R.string.dialog_info_set_manager)
        val dialog = CommonFragmentDialog.Builder()
                .setTitle(title)
                .setContent(info)
                .setRightButton(R.string.txt_ok, SetManagerClickListener(this))
                .build()

        dialog.show(mContext)

    }

    /**
     * 移除管理员
     */
    fun cancelManager() {
        // CancelManagerClickListener sets mUid's role back to "1", the role for which an owner's
        // more menu offers set-manager.
        var info = mContext.resources.getString(R.string.dialog_info_cancel_manager, mAccountInfo.nickname)
        val dialog = CommonFragmentDialog.Builder()
                .setContent(info)
                .setRightButton(R.string.txt_ok, CancelManagerClickListener(this))
                .build()
        dialog.show(mContext)
    }

    /**
     * 移除成员
     */
    fun removeOut() {
        // Action sheet with a tip row (type -1) formatted with the nickname and one remove row
        // (type 1); RemoveOutActionListener acts on whichever row is reported without reading it.
        var mList: MutableList<CommonDialogInfo> = mutableListOf()
        var kickTip: String? = mContext.resources?.getString(R.string.format_remove_member_tip, mAccountInfo.nickname)
        mList.add(CommonDialogInfo(-1, kickTip))
        var kickInfo: String? = mContext.resources.getString(R.string.txt_remove_member)
        mList.add(CommonDialogInfo(1, kickInfo))
        ActionDialog(mContext, mList, RemoveOutActionListener(this)).show()
    }


    /**
     * 踢出房间
     */
    fun kickOut() {
        // Same sheet layout as removeOut; KickOutActionListener sends kickOff for mUid, and its
        // callback toasts and dismisses on success.
        var mList: MutableList<CommonDialogInfo> = mutableListOf()
        var kickTip: String? = mContext.resources?.getString(R.string.format_kick_stranger_tip, mAccountInfo.nickname)
        mList.add(CommonDialogInfo(-1, kickTip))
        var kickInfo: String? = mContext.resources.getString(R.string.txt_kick_out_room)
        mList.add(CommonDialogInfo(1, kickInfo))

        ActionDialog(mContext, mList, KickOutActionListener(this)).show()
    }

    /**
     * 菜单栏
     */
    var mMoreListener = object : ActionDialog.DialogActionListener {
        // Declared after the init block, so by Kotlin's in-order initialization it is assigned
        // after init runs; it is only read from setMoreDialog, which a tap reaches. Dispatches on
        // the type set in setMoreDialog; null data or an unknown type does nothing.
        override fun onDialogActionBack(position: Int, data: Any?) {
            data?.apply {
                when ((this as CommonDialogInfo).type) {
                    1 -> {
                        // Builds a report model around this account and opens ReportNewDialog over
                        // the current one.
                        var model = ReportNewModel(100)
                                .setUser(UserInfoModel(mAccountInfo))
                        ReportNewDialog(mContext).setReport(model).show()
                    }
                    200 -> {
                        setManager()
                    }
                    100 -> {
                        cancelManager()
                    }
                    201 -> {
                        removeOut()
                    }
                    300 -> {
                        kickOut()
                    }
                }
            }
        }
    }
    /**
     * 关注结果回调
     */
    var mFollowListener = object : FollowManager.FollowBackListener {
        // Stores the relation returned by the follow request and redraws the label; null data
        // leaves relation null, which matches no branch in setFollowText, so the label stays as it
        // was.
        override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
            mAccountInfo.relation = data?.relation
            setFollowText()
        }
    }

    /**
     * 设置关注按钮text
     */
    private fun setFollowText() {
            // Relation "2" and "0" use c_333333 with the add icon, "1" and "3" use c_9b9b9b with
            // the follow-it icon, "-1" hides the action row, and other values change nothing.
            // Nothing happens once mView has been nulled on detach.
            mView?.apply {
                when (mAccountInfo.relation) {
                    "2" -> {
                        findViewById<TextView>(R.id.group_dialog_follow)?.setTextColor(ContextCompat.getColor(mContext, R.color.c_333333))
                        setActionText(findViewById(R.id.group_dialog_follow), R.mipmap.ic_action_add_gray, R.string.txt_action_follow_each)
                    }
                    "1" -> {//我关注的
                        findViewById<TextView>(R.id.group_dialog_follow)?.setTextColor(ContextCompat.getColor(mContext, R.color.c_9b9b9b))
                        setActionText(findViewById(R.id.group_dialog_follow), R.mipmap.ic_action_follow_it, R.string.txt_action_follow_it)
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.group_dialog_follow)?.setTextColor(ContextCompat.getColor(mContext, R.color.c_9b9b9b))
                        setActionText(findViewById(R.id.group_dialog_follow), R.mipmap.ic_action_follow_it, R.string.txt_action_follow_all)
                    }
                    "0" -> {
                        findViewById<TextView>(R.id.group_dialog_follow)?.setTextColor(ContextCompat.getColor(mContext, R.color.c_333333))
                        setActionText(findViewById(R.id.group_dialog_follow), R.mipmap.ic_action_add_gray, R.string.txt_action_follow)
                    }
                    "-1" -> {
                        findViewById<ConstraintLayout>(R.id.group_dialog_ll_action)?.visibility = View.GONE
                    }
                }
        }
    }

    /**
     * Prepends two spaces and places a CenterImageSpan over indices 0 to 2, so the drawable
     * replaces the spaces ahead of the text; bounds come from the drawable's minimum size, so a
     * 48x48 drawable gets bounds (0, 0, 48, 48).
     */
    private fun setActionText(textView: TextView?, drawableId: Int, textId: Int) {
        val drawable = ContextCompat.getDrawable(mContext, drawableId)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        val text = "  ${mContext?.resources?.getString(textId)}"
        val span = SpannableString(text)
        span.setSpan(CenterImageSpan(drawable), 0, 2, 1)
        textView?.text = span
    }

    /**
     * Requests api/user/info for mUid. With a non-null account it fills the dialog first, then
     * caches uid, nickname, gender as Int and avatar in the IM user store; null data or a null
     * account leaves the dialog unfilled and without touch handling.
     */
    private fun getAccountInfo() {
        val params = HttpParamsBuilder()
                .putParams("uid", mUid)
                .build()
        HttpRequestManager.getInst().doGet("api/user/info", params, object : SimpleCallBack<UserModel>(null) {
            override fun onRequestSuccess(data: UserModel?, successMsg: String?) {
                data?.apply {
                    this.account?.apply {
                        initDialog(this, group_info)
                        SimpleIMManager.getInst().userInfoProcessor.saveUserInfo(SimpleUserModel(this.uid, nickname, gender.toInt(), avatar))
                    }
                }
            }
        }, TypeTokenWrapper.getNetModelType(UserModel::class.java))
    }


    /*Builder*/
    class Builder(val mContext: Context) {

        /**
         * Values read by the dialog: mUid for the request, mRole for the nickname drawable and the
         * more menu, mMic for the mic button, and mListener for action callbacks.
         */
        var mUid: String? = null
        var mRole: String? = null
        var mMic: Boolean = false
        var mListener: DialogAccountListener? = null
        fun setUid(uid: String?): Builder {
            this.mUid = uid
            return this
        }

        fun setRole(role: String?): Builder {
            this.mRole = role
            return this
        }

        fun setMic(mic: Boolean): Builder {
            this.mMic = mic
            return this
        }

        fun setAccountListener(listener: DialogAccountListener?): Builder {
            this.mListener = listener
            return this
        }

        /**
         * Constructing the dialog shows it and starts the fetch, so each build() call opens a new
         * dialog.
         */
        fun build(): AccountDialog {
            return AccountDialog(mContext, this)
        }
    }

    /**
     * Receives one of the DIALOG_ codes together with the account uid from the touch handler.
     */
    interface DialogAccountListener {
        fun onDialogAction(action: Int, uid: String)
    }


}
