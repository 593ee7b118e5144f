/*
 * Drives the group chat room's title bar, reading room state from the SimpleIMManager room handler
 * each time it is needed. generateTitle first wires the member-count, group-space and menu touch
 * listeners and applies the privacy lock. It then sets role-specific actions: roles "2" and "9"
 * get the toolkit button and a reminder dot kept current by group-apply events, role "1" loses the
 * toolkit, role "0" shows an already-applied label, and everyone else is treated as a guest with a
 * join button. After each role pass, the group name is shrunk to fit the width left beside the
 * action area once layout has run. The overflow menu is inflated again into a floating view on
 * every open, while the online-member dialog is built once and rebuilt only after a cancel.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.activity.group.GroupSpaceActivity
import com.lorvelix.bigbang.ui.adapter.MemberListAdapter
import com.lorvelix.bigbang.ui.dialog.GroupCoverDialog
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.presenter.GroupChatPresenter
import com.lorvelix.bigbang.ui.view.SimpleVImageItem
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.model.BaseNetModel
import com.lorvelix.utils.SystemTool
import com.umeng.analytics.MobclickAgent

/**
 * mChatPresenter may be null; the guest join button then does nothing when tapped.
 */
class GroupTitleController(val mActivity: FragmentActivity, val mChatPresenter: GroupChatPresenter?, private val mTitleView: View) {
    /**
     * Created lazily by getToolKitController and reused for the controller's lifetime.
     */
    private var mToolKitController: GroupToolKitController? = null
    /**
     * Holds the menu view from the latest showTitleMenu call; hideTitleMenu hides this exact
     * reference, so only the newest menu can be hidden through it.
     */
    private var mTitleMenu: View? = null
    /**
     * Slot count for non-owners; owners lay out one fewer slot because the report item is hidden.
     */
    val ITEM_COUNT_LINE = 3
    /**
     * Pixel width given to each menu item's logo, used both in the spacing formula and as the base
     * item width.
     */
    val ITEM_LOGO_WIDTH_PIXELS = 150f
    /**
     * Built on the first showMemberListDialog call; the cancel listener sets it back to null so
     * the next open builds a fresh dialog.
     */
    private var mMemberListDialog: CommonFragmentDialog? = null
    /**
     * Created together with the dialog and refilled with the current online members on every open.
     */
    private var memberAdapter: MemberListAdapter? = null


    /**
     * Listeners come before the role pass, and isUpdate is false, so a guest sees the cover dialog
     * on this first build.
     */
    fun generateTitle() {
        setTitleCommon()
        setTitleByRole(false)
    }

    /**
     * When groupInfo is null, nothing runs and the indicator keeps whatever visibility it had.
     */
    private fun checkRemind() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        val info = roomHandler.groupInfo
        info?.run {
            if (apply_num > 0) {
                showRemindIndicator()
            } else {
                hideRemindIndicator()
            }
        }
    }

    /**
     * Silently does nothing if the action container or the indicator view is absent.
     */
    fun showRemindIndicator(){
        mTitleView.findViewById<View>(R.id.widget_action_common)?.findViewById<ImageView>(R.id.iv_indicator)
                ?.visibility = View.VISIBLE
    }

    fun hideRemindIndicator(){
        mTitleView.findViewById<View>(R.id.widget_action_common)?.findViewById<ImageView>(R.id.iv_indicator)
                ?.visibility = View.GONE
    }

    /**
     * Spreads the screen width left after n logos over 3n+3 equal gaps. Example: a 1080px screen
     * with n=3 gives (1080-450)/12 = 52.5; with n=2 it gives (1080-300)/9 ≈ 86.67. radio is 1, so
     * it leaves the result unchanged.
     */
    private fun calculateItemSpace(itemCount: Int): Float {
        val screenWidth = SystemTool.getScreenWidth()
        //平分成 3*size+3 个space
        val size = itemCount
        val space = size + 3f
        val radio = 1.0f
        return (screenWidth - size * ITEM_LOGO_WIDTH_PIXELS) * radio / (2 * size + space)
    }

    /**
     * Width is set whenever layout params exist. Margins are applied only for RelativeLayout
     * params and only when positive, so passing 0 keeps the margin already in the layout.
     */
    private fun setItemParams(itemView: View?, itemWidth: Float, itemLeft: Float, itemRight: Float) {
        val itemParams = itemView?.layoutParams
        itemParams?.width = itemWidth.toInt()
        if (itemParams is RelativeLayout.LayoutParams) {
            if (itemLeft > 0)
                itemParams.leftMargin = itemLeft.toInt()
            if (itemRight > 0)
                itemParams.rightMargin = itemRight.toInt()
        }
    }

    /**
     * 房间头部视图
     */
    private fun setTitleCommon() {
        val group_name = mTitleView.findViewById<LinearLayout>(R.id.title_label_container)
        val txt_count = group_name.findViewById<TextView>(R.id.tv_member_count)
        txt_count?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                // Opens the member dialog only when the online list exists and holds at least one
                // member.
                val mb = SimpleIMManager.getInst().roomHandler.membersOnLine ?: return
                if (mb.isEmpty()) return
                showMemberListDialog()
            }
        })
        //群空间
        val actionView = mTitleView.findViewById<View>(R.id.widget_action_common)
        // If the action container is missing, the space and menu listeners are simply not
        // attached.
        actionView?.run {
            findViewById<ImageView>(R.id.iv_group_space)?.apply {
                setOnTouchListener(object : OnClickEffectTouchListener() {
                    override fun onTouchClick(v: View?) {
                        goGroupSpace()
                    }
                })
            }

            findViewById<ImageView>(R.id.iv_menu)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    showTitleMenu()
                }
            })
        }
        // Public, so it can be called again when the group's public flag changes after the title
        // is built.
        updateTitlePrivacy()
    }


    /**
     * Switches the title to its alternate palette: background, name and count text colours, the
     * count arrow, and the three action icons. setPModeOff must restore every item touched here.
     * The name's own compound drawable, the privacy lock, is not touched.
     */
    fun setPModeOn() {
        mTitleView.setBackgroundColor(mActivity.resources.getColor(R.color.c_a_00_000000))
        val group_name_container = mTitleView.findViewById<LinearLayout>(R.id.title_label_container)
        val txt_group_name = group_name_container.findViewById<TextView>(R.id.tv_title)
        txt_group_name.setTextColor(Color.WHITE)
        val txt_count = group_name_container.findViewById<TextView>(R.id.tv_member_count)
        txt_count.setTextColor(Color.WHITE)
        // Only the count's right-hand drawable is replaced; the other sides are cleared.
        txt_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down_small_white, 0)

        val actionCommon = mTitleView.findViewById<View>(R.id.widget_action_common)
        actionCommon?.run {
            findViewById<ImageView>(R.id.iv_toolkit)?.setImageResource(R.mipmap.ic_toolkit_white)
            findViewById<ImageView>(R.id.iv_group_space)?.setImageResource(R.mipmap.ic_group_space_white)
            findViewById<ImageView>(R.id.iv_menu)?.setImageResource(R.mipmap.ic_menu_white)
        }
    }

    /**
     * Exact counterpart of setPModeOn; any icon or colour added to one needs the matching line
     * here.
     */
    fun setPModeOff() {
        mTitleView.setBackgroundColor(mActivity.resources.getColor(R.color.c_a_10_FFFFFF))
        val group_name_container = mTitleView.findViewById<LinearLayout>(R.id.title_label_container)
        val txt_group_name = group_name_container.findViewById<TextView>(R.id.tv_title)
        txt_group_name.setTextColor(mActivity.resources.getColor(R.color.c_333333))
        val txt_count = group_name_container.findViewById<TextView>(R.id.tv_member_count)
        txt_count.setTextColor(mActivity.resources.getColor(R.color.c_9c9c9c))
        txt_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down_small, 0)

        val actionCommon = mTitleView.findViewById<View>(R.id.widget_action_common)
        actionCommon?.run {
            findViewById<ImageView>(R.id.iv_toolkit)?.setImageResource(R.mipmap.ic_toolkit)
            findViewById<ImageView>(R.id.iv_group_space)?.setImageResource(R.mipmap.ic_group_space)
            findViewById<ImageView>(R.id.iv_menu)?.setImageResource(R.mipmap.ic_menu)
        }
    }

    /**
     * Room for the name is the screen width minus the action area, the d_20 border, a fixed 36px
     * drawable allowance and the d_3 margin. Example: 1080 - 400 - 40 - 36 - 6 = 598px. A name
     * that fits is set as is. Otherwise the size steps down 1px at a time until the name fits. If
     * even 1px is too wide, the text is left unchanged.
     */
    private fun checkAndSetTitle(widthAction: Int?) {
        // A null width means the action container was not found, so nothing is measured.
        widthAction ?: return
        val roomHandler = SimpleIMManager.getInst().roomHandler
        val groupInfo = roomHandler.groupInfo ?: return
        val widthScreen = SystemTool.getScreenWidth()
        val borderWidth = mActivity.resources.getDimensionPixelSize(R.dimen.d_20)
        val drawAbleWidth = 36
        val drawableMargin = mActivity.resources.getDimensionPixelSize(R.dimen.d_3)
        val maxTitleWidth = widthScreen - widthAction - borderWidth - drawAbleWidth - drawableMargin
        val group_name_container = mTitleView.findViewById<LinearLayout>(R.id.title_label_container) ?: return
        val txt_group_name = group_name_container.findViewById<TextView>(R.id.tv_title) ?: return
        // Measured with the paint's current size, which may already be shrunk by an earlier call.
        val groupNameWidth = txt_group_name.paint.measureText(groupInfo.name)
        if (maxTitleWidth < groupNameWidth) {
            // 逐步缩小字号直到群名能放下
            var groupTextSize = txt_group_name.textSize.toInt()
            val paint = txt_group_name.paint
            while (groupTextSize >= 1) {
                // Changes the TextView's own paint directly, so the reduced size stays for later
                // measurements and later calls start from it.
                paint.textSize = groupTextSize.toFloat()
                if (paint.measureText(groupInfo.name) < maxTitleWidth) {
                    txt_group_name.text = groupInfo.name
                    return
                }
                groupTextSize--
            }
            return
        } else {
            txt_group_name.text = groupInfo.name
        }
    }

    /**
     * is_public 1 clears every compound drawable on the name, and 0 puts the lock at its end. A
     * null flag or any other value leaves the current drawable unchanged.
     */
    fun updateTitlePrivacy() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        val publicState = roomHandler.groupLiveInfo?.is_public

        if (publicState != null && publicState == 1) {
            //公开群 去除lock
            val group_name_container = mTitleView.findViewById<LinearLayout>(R.id.title_label_container)
            val txt_group_name = group_name_container.findViewById<TextView>(R.id.tv_title)
            txt_group_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            return
        }

        if (publicState != null && publicState == 0) {
            //私密群 显示lock
            val group_name_container = mTitleView.findViewById<LinearLayout>(R.id.title_label_container)
            val txt_group_name = group_name_container.findViewById<TextView>(R.id.tv_title)
            txt_group_name?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_group_lock, 0)
        }
    }

    /**
     * 总群主 设置群头部功能
     */
    private fun setGroupOwnerAction() {
        // Shows the toolkit container and icon and makes the container open the toolkit on tap.
        val actionCommon = mTitleView.findViewById<View>(R.id.widget_action_common)
        actionCommon?.run {
            findViewById<FrameLayout>(R.id.layout_toolkit)?.setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iv_toolkit)?.setVisibility(View.VISIBLE)
            findViewById<FrameLayout>(R.id.layout_toolkit)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    showToolKit()
                }
            })
        }
        // Sets the reminder dot immediately, then again on each "event_group_apply_update"
        // dispatched with mActivity as owner.
        checkRemind()
        // A new listener is registered on each call to this method.
        EventDispatcher.getInstance().observer("event_group_apply_update",
                mActivity, object : EventDispatcher.ObserverListener {
            override fun callback(type: String?, obj: Any?) {
                checkRemind()
            }
        })
    }

    /**
     * Never returns null once reached; the nullable type only makes callers use ?: return.
     */
    fun getToolKitController(): GroupToolKitController? {
        if (mToolKitController == null) {
            mToolKitController = GroupToolKitController(mActivity)
        }
        return mToolKitController
    }

    /**
     * The toolkit type is chosen by isOwner, not by role code, so role "2" or "9" users who are
     * not owners get the manager toolkit.
     */
    private fun showToolKit() {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        if (roomHandler.isOwner) {
            val toolKitController = getToolKitController() ?: return
            toolKitController.showGroupOwnerToolKit()
        } else {
            val toolKitController = getToolKitController() ?: return
            toolKitController.showGroupManagerToolKit()
        }
    }

    /**
     * 房间头部菜单
     */
    private val mReportClickListener = object : OnClickEffectTouchListener() {
        // Built once per controller and reused by every menu inflation. Like the other two menu
        // listeners, it hides the menu before acting, then logs an analytics event with the tapped
        // view's context.
        override fun onTouchClick(v: View?) {
            hideTitleMenu()
            report()
            MobclickAgent.onEvent(v?.context, "event_click_checkin_reprot")
        }
    }
    /**
     * Hides the menu, zooms the room out to a floating view, then logs the event.
     */
    private val mZoomInClickListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            hideTitleMenu()
            zoomIn()
            MobclickAgent.onEvent(v?.context, "event_click_checkin_retract")
        }
    }
    /**
     * Hides the menu, closes the room, then logs the event.
     */
    private val mZoomCloseClickListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            hideTitleMenu()
            onClose()
            MobclickAgent.onEvent(v?.context, "event_click_checkin_quit")
        }
    }

    /**
     * Non-owners get report, zoom and close with left margins 2s, s, s and a 2s right margin on
     * close, each item 150+2s wide. With s=52.5 that sums to 1080. Owners hide report and use s
     * from two items: 173.3 + 323.3 + 86.7 + 323.3 + 173.3 = 1080.
     */
    private fun showTitleMenu() {
        val inflater = LayoutInflater.from(mActivity)
        mTitleMenu = inflater.inflate(R.layout.layout_title_group_menu_normal, null)
        val roomHandler = SimpleIMManager.getInst().roomHandler
        val groupInfo = roomHandler.groupLiveInfo
        // groupLiveInfo is only null-checked here. When it is null, the menu is still shown, but
        // with its items neither sized nor bound.
        if (groupInfo != null) {
            val itemSpace = if (roomHandler.isOwner) {
                calculateItemSpace(ITEM_COUNT_LINE - 1).apply {
                    mTitleMenu?.findViewById<SimpleVImageItem>(R.id.widget_report)?.setVisibility(View
                            .GONE)
                    //设置空位
                    setItemParams(mTitleMenu?.findViewById(R.id.widget_zoom_in),
                            ITEM_LOGO_WIDTH_PIXELS + 2 * this, this * 2, 0f)
                }
            } else {
                calculateItemSpace(ITEM_COUNT_LINE).apply {
                    mTitleMenu?.findViewById<SimpleVImageItem>(R.id.widget_report)?.setVisibility(View.VISIBLE)
                    setItemParams(mTitleMenu?.findViewById(R.id.widget_report),
                            ITEM_LOGO_WIDTH_PIXELS + 2 * this, this * 2, 0f)
                    mTitleMenu?.findViewById<SimpleVImageItem>(R.id.widget_report)?.bind(R.mipmap.ic_report_blue,
                            -1, R.string.txt_report, mActivity.resources.getColor(R.color.c_545454),
                            mReportClickListener)
                    setItemParams(mTitleMenu?.findViewById(R.id.widget_zoom_in),
                            ITEM_LOGO_WIDTH_PIXELS + 2 * this, this, 0f)
                }
            }
            mTitleMenu?.findViewById<SimpleVImageItem>(R.id.widget_zoom_in)?.bind(R.mipmap.ic_zoom_in_blue,
                    -1, R.string.txt_zoom_in, mActivity.resources.getColor(R.color.c_545454),
                    mZoomInClickListener)

            // Inside run, this is the item space, giving close a left margin of s and a right
            // margin of 2s.
            itemSpace.run {
                setItemParams(mTitleMenu?.findViewById<View>(R.id.widget_room_close),
                        ITEM_LOGO_WIDTH_PIXELS + 2 * this, this, 2 * this)
            }

            mTitleMenu?.findViewById<SimpleVImageItem>(R.id.widget_room_close)?.bind(R.mipmap.ic_close_blue,
                    -1, R.string.txt_group_close, mActivity.resources.getColor(R.color.c_545454),
                    mZoomCloseClickListener)
        }
        FloatViewManager.getInstance().showFloatViewTop(mActivity, mTitleMenu)

    }

    /**
     * Hides only the view stored by the last showTitleMenu call.
     */
    private fun hideTitleMenu() {
        FloatViewManager.getInstance().hideFloatingView(mActivity, mTitleMenu)
    }

    /**
     * 普通用户 设置群头部功能
     */
    private fun setGroupMemberAction() {
        // Hides only the toolkit container; the reminder dot and other icons keep their state.
        val actionCommon = mTitleView.findViewById<View>(R.id.widget_action_common)
        actionCommon?.findViewById<FrameLayout>(R.id.layout_toolkit)?.setVisibility(View.GONE)
    }

    private fun goGroupSpace() {
        mActivity.startActivity(Intent(mActivity, GroupSpaceActivity::class.java))
    }

    /**
     * If the handler or groupInfo is null, the dialog opens with an unfilled report. group_id
     * serves as both res_id and report_uid.
     */
    private fun report() {
        val report = ReportNewModel()
        SimpleIMManager.getInst().roomHandler?.run {
            groupInfo?.apply {
                report.res_id = group_id
                report.report_uid = group_id
                report.setGroup(this)
            }
        }
        //房间举报
        ReportNewDialog(mActivity, 200).setReport(report).show()
    }

    /**
     * The group, self and owner info are passed as read now and may be null.
     */
    private fun zoomIn() {
        val fvm = FloatViewManager.getInstance()
        val roomHandler = SimpleIMManager.getInst().roomHandler
        fvm.zoomInActivity(mActivity, roomHandler.groupInfo, roomHandler.mineInfo, roomHandler
                .ownerInfo)
    }

    /**
     * 关闭房间
     */
    private fun onClose() {
        // The activity is finished before leaving the group; the null callback means exitGroup's
        // result is not handled here.
        mActivity.finish()
        val roomHandler = SimpleIMManager.getInst().roomHandler
        roomHandler?.exitGroup(null)
    }

    /**
     * Comparing role.toString() matches numeric and text roles alike. The join button is hidden
     * first, so only the guest and "0" paths show it again.
     */
    fun setTitleByRole(isUpdate: Boolean) {
        val roomHandler = SimpleIMManager.getInst().roomHandler
        val mineInfo = roomHandler?.mineInfo
        // Missing member info is handled as a guest, as is any role other than 0, 1, 2 and 9.
        if (roomHandler == null || mineInfo == null) {
            setGuest(isUpdate)
        } else {
            val enterView = mTitleView.findViewById<View>(R.id.widget_action_common)
                    ?.findViewById<TextView>(R.id.tv_join_group)
            enterView?.apply {
                visibility = View.GONE
            }
            when (mineInfo.role?.toString()) {
                "1" -> {
                    setGroupMemberAction()
                }
                "2", "9" -> {
                    setGroupOwnerAction()
                }
                "0" -> {
                    setJoinState()
                }
                else -> {
                    setGuest(isUpdate)
                }
            }
        }
        // Posting on the join view delays fitting until after layout, so the action container's
        // width includes the join button's new visibility. If that view is missing, the name is
        // never fitted.
        mTitleView.findViewById<View>(R.id.widget_action_common)?.findViewById<TextView>(R.id
                .tv_join_group)?.apply {
            post {
                checkAndSetTitle(mTitleView.findViewById<View>(R.id.widget_action_common)?.width)
            }
        }
    }

    /**
     * isUpdate true skips the cover dialog, so it appears only on the first build and not on role
     * refreshes.
     */
    private fun setGuest(isUpdate: Boolean) {
        setGroupMemberAction()
        showJoin()
        if (!isUpdate)
            showGroupCoverDialog()
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a closing screen.
     */
    private fun showGroupCoverDialog() {
        if (mActivity.isFinishing) return
        GroupCoverDialog(mActivity).show(SimpleIMManager.getInst().roomHandler.groupInfo)
    }

    /**
     * 显示加群按钮
     */
    private fun showJoin() {
        // Each call replaces the click listener. A successful join request switches the button to
        // the applied state through handleJoinAccepted.
        val enterView = mTitleView.findViewById<View>(R.id.widget_action_common)
                ?.findViewById<TextView>(R.id.tv_join_group)
        enterView?.apply {
            visibility = View.VISIBLE
            setText(R.string.txt_join)
            setTextColor(mActivity.resources.getColor(R.color.c_ffffff))
            setBackgroundResource(R.mipmap.ic_bg_gradient_blue)
            setOnClickListener {
                mChatPresenter?.requestJoinGroup(object : CommonDisposeCallBack<GroupInfoModel>
                (mChatPresenter) {
                    override fun onSuccess(info: BaseNetModel<GroupInfoModel>?) {
                        handleJoinAccepted()
                    }

                    // Gives the callback base the activity it needs.
                    override fun getActivity(): Activity? {
                        return mActivity
                    }
                })
            }
        }
    }

    /**
     * 加群成功
     */
    internal fun handleJoinAccepted() {
        // Internal, so other code in the module can report an accepted join: it shows a success
        // toast and switches the button to the applied state.
        ToastUtils.show(R.string.txt_msg_join_accepted,
                R.mipmap.ic_toast_success)
        setJoinState()
    }

    /**
     * 设置加群状态，已申请加群
     */
    private fun setJoinState() {
        // Changes only the text, colour and background; a click listener set earlier by showJoin
        // stays attached.
        val enterView = mTitleView.findViewById<View>(R.id.widget_action_common)
                ?.findViewById<TextView>(R.id.tv_join_group)
        enterView?.apply {
            visibility = View.VISIBLE
            setText(R.string.txt_apply_already)
            setTextColor(mActivity.resources.getColor(R.color.c_9c9ca9))
            setBackgroundResource(R.drawable.stroke_b3000_round_corner_14)
        }
    }

    /**
     * Plays a scale-out, then starts the alpha-out when it ends. fillAfter on the alpha animation
     * keeps the view at its final transparency.
     */
    private fun startJoinAnim(view: View) {
        val scaleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_scale_out)
        scaleAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                startAlphaAnim(view)
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        view.startAnimation(scaleAnim)
    }

    private fun startAlphaAnim(view: View) {
        val alphaAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_alpha_out)
        alphaAnim.fillAfter = true
        view.startAnimation(alphaAnim)
    }

    //显示在线玩家列表
    fun showMemberListDialog() {
        // Built only once. The content height comes from d_331, the list has no dividers, and the
        // adapter reads user details from the handler's userInfoProvider.
        if (mMemberListDialog == null) {
            val height = mActivity.resources.getDimensionPixelSize(R.dimen.d_331)
            var contentView = LayoutInflater.from(mActivity).inflate(R.layout
                    .layout_popup_member_online, null)
            val param: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height)
            contentView.layoutParams = param
            var listContent = contentView.findViewById<ListView>(R.id.lv_members)
            val roomHandler = SimpleIMManager.getInst().roomHandler
            memberAdapter = MemberListAdapter(mActivity, roomHandler.userInfoProvider)
            listContent.adapter = memberAdapter
            listContent.dividerHeight = 0
            listContent.divider = null
            mMemberListDialog = CommonFragmentDialog.Builder()
                    .setContentView(contentView).setCancelable(true)
                    .setCancelOutSide(true)
                    .setCancelListener(DialogInterface.OnCancelListener {
                        // On cancel, stops listening and drops the dialog, so the next open
                        // rebuilds it from scratch.
                        EventDispatcher.getInstance().removeObserver("event_dismiss_online_list", dissMissListener)
                        mMemberListDialog = null
                    })
                    .build()

            // A plain dismiss removes the observer but keeps mMemberListDialog, so later opens
            // reuse it.
            mMemberListDialog?.dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                EventDispatcher.getInstance().removeObserver("event_dismiss_online_list", dissMissListener)
            })

        }
        // Refilled on every open so the list shows members online at that moment.
        memberAdapter?.run {
            val roomhandler = SimpleIMManager.getInst().roomHandler
            setData(roomhandler.getMembersOnLine())
        }
        mMemberListDialog?.setShowAtBottom()?.showBySize(mActivity, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Registered on each open; cancel, dismiss or the event itself removes it again.
        EventDispatcher.getInstance().observerForever("event_dismiss_online_list", dissMissListener)
    }

    /**
     * A property initialised at construction, so it exists before any call to
     * showMemberListDialog. On "event_dismiss_online_list" it unregisters itself before
     * dismissing, and the dialog instance is kept.
     */
    var dissMissListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(type: String?, obj: Any?) {
            EventDispatcher.getInstance().removeObserver("event_dismiss_online_list", this)
            mMemberListDialog?.dismiss()
        }

    }


}
