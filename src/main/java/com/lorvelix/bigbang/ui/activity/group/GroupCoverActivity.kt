/*
 * Shows a group's cover screen before the user enters the group: it fetches the group's details
 * through a presenter, checks location and membership rules, and then either enters the room
 * directly or shows an intro or error panel. Loading starts in onAttachedToWindow, goes through
 * initView and getGroupInfo, and the results come back through bind keyed by strings. After
 * "group_http", checkLocation sets errorType; if it is still 0 the activity calls joinGroup,
 * otherwise it asks for online data and builds the cover with initData. Join failures turn
 * response codes into errorType values, and that shared field decides which panel initErrorInfo
 * shows. The only thing mHandler holds is the delayed loading spinner, and every outcome clears
 * it.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baidu.mapapi.model.LatLng
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.alphaExit
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.drawRight
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.refresh.EmptyRefreshHeader
import com.lorvelix.bigbang.common.transform.BlurTransform
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.GroupModel
import com.lorvelix.bigbang.im.model.JoinGroupMode
import com.lorvelix.bigbang.im.model.MemberInfo
import com.lorvelix.bigbang.im.model.OwnerInfo
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.im.model.body.RespBodyModel
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.SimpleMicItemModel
import com.lorvelix.bigbang.ui.presenter.GroupListPresenter
import com.lorvelix.bigbang.ui.presenter.MicBarHandler
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.bigbang.utils.LocationUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.StatusBarUtils

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.android.synthetic.main.layout_activity_group_cover.*
import kotlinx.android.synthetic.main.layout_group_cover_error.view.*
import kotlinx.android.synthetic.main.layout_group_cover_header.view.*
import kotlinx.android.synthetic.main.layout_group_intro.view.*

import org.jetbrains.anko.dip

/**
 * Receives presenter results in bind. The views it touches come from Kotlin synthetic accessors,
 * so the cover, intro and error layouts must be inflated before fields such as tv_intro or
 * frame_anim resolve.
 */
class GroupCoverActivity : BaseActivity() {

    /**
     * Read from the "join_from" intent extra in initView and passed through unchanged to
     * SimpleIMManager.joinGroup.
     */
    private var joinFromInfoModel: JoinFromInfoModel? = null
    /**
     * Stays null until "group_http" arrives, so most accesses use safe calls.
     */
    var mGroupInfo: GroupInfoModel? = null

    var memberInfo: MemberInfo? = null
    var ownerInfo: OwnerInfo? = null
    /**
     * Holds only the 500 ms delayed spinner from initView. Each result path calls
     * removeCallbacksAndMessages(null), so a response that arrives within 500 ms keeps the spinner
     * from ever showing.
     */
    var mHandler: Handler? = Handler()
    private var mListPresenter: GroupListPresenter? = null
    /**
     * Created in initData; "group_im" updates go through ?. and are dropped if they arrive before
     * it exists.
     */
    private var micBarmHandler: MicBarHandler? = null
    override fun closeActivityAnim() {
        alphaExit()
    }

    /**
     * Creates the presenter lazily and caches it, so every call returns the same instance.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mListPresenter == null) {
            mListPresenter = GroupListPresenter(this)
        }
        return mListPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Routes results by key: "http_error" for failed requests, "group_http" for group details,
     * "group_join" for the join-button request, and "group_im" for online and mic data.
     */
    override fun bind(key: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (key) {
            "http_error" -> {
                mHandler?.removeCallbacksAndMessages(null)
                if (data != null) {
                    val modelR = data as RespBodyModel?
                    if (modelR != null && modelR.code == 40399) {
                        ToastUtils.show(modelR.message, R.mipmap.ic_toast_failed)
                        container_content.style_common_shadow.isEnabled = true
                    } else {
                        loadFailedView()
                    }
                } else {
                    loadFailedView()
                }
            }
            "group_http" -> if (data != null) {
                val model = data as GroupModel?
                mGroupInfo = model?.group_info
                ownerInfo = model?.owner_info
                memberInfo = model?.member_info

                // Must run before errorType is tested below. It can only raise errorType to 1 or
                // 2; it never resets it to 0.
                checkLocation()
                CommonLogger.d("=====错误类型$errorType")
                // A non-zero errorType means the user cannot enter directly, so the cover is built
                // instead. The work is posted to load_view so it runs after the view's pending
                // layout.
                if (errorType > 0) {
                    mHandler?.removeCallbacksAndMessages(null)
                    load_view?.post {
                        mGroupInfo?.group_id?.let { groupID ->
                            mListPresenter?.getGroupIM(groupID)
                        }
                        showOrHideLoad(false)
                        initData()
                    }

                } else {
                    // No blocking condition was found, so the activity tries to enter the room
                    // right away.
                    joinGroup()
                }
            }
            "group_join" -> if (data != null) {
                val modelMIB = data as JoinGroupMode?
                val role = modelMIB!!.member?.role
                if (role != null && role == 0) {
                    hadApplied()
                } else {
                    joinGroup()
                }
            }
            "group_im" -> if (data != null) {
                val model = data as GroupIMModel
                if (model.info != null) {
                    model.info?.run {
                        // The mic bar and online container appear only when at least one voice
                        // user exists.
                        if (voice_userinfos.size > 0) {
                            container_header?.layout_mic?.visibility = View.VISIBLE
                            container_online.visibility = View.VISIBLE
                            micBarmHandler?.updateMicBar(voice_userinfos)
                        }
                        // live_mode 1 shows the mic area even when nobody is on the mic, with its
                        // own label and icon.
                        if (live_mode == 1) { //看图房
                            container_header?.layout_mic?.visibility = View.VISIBLE
                            tv_mic.setText(R.string.create_image_image_board)
                            tv_mic.drawLeft(R.mipmap.ic_group_blank)
                        }
                    }
                }
                val txt: String = String.format(
                    resources.getString(R.string.format_tip_group_online),
                    model.info?.online_count
                )
                // Enlarges all but the last two characters. For example, a formatted text of 6
                // characters gets the span over indices 0 to 3.
                container_header?.tv_online_number?.text = autoTextSize(16, txt.length - 2, txt)
            }
        }

    }

    /**
     * Posts after 160 ms onto container_content and reaches style_common_shadow inside it, so the
     * intro layout must already be inflated there. It dims the join button to half opacity and
     * swaps its text and icon.
     */
    private fun hadApplied() {
        container_content?.apply {
            postDelayed({
                style_common_shadow.alpha = 0.5F
                group_cover_tv_join.text = "已申请"
                group_cover_tv_join.drawLeft(R.mipmap.ic_apply_group)
            }, 160)
        }
    }

    override fun initTheme() {
        StatusBarUtils.setTranslucent(this)
    }

    /**
     * Inflates the new layout first, then clears the parent, so repeated calls replace the
     * previous panel instead of stacking panels.
     */
    private fun handleView(viewParent: ViewGroup, resId: Int): View {
        val view = CommonViewUtils.newInstance(viewParent, resId)
        if (viewParent.childCount > 0) {
            viewParent.removeAllViews()
        }
        viewParent.addView(view)
        return view
    }

    override fun initViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When a location refresh event arrives while the screen is resumed, errorType is reset
        // and the whole load runs again; events that arrive while it is not resumed are ignored.
        EventDispatcher.getInstance().observer(
            "event_refresh_location",
            this,
            object : EventDispatcher.ObserverListener {
                override fun callback(event: String?, obj: Any?) {
                    when (event) {
                        "event_refresh_location" -> if (mIsResumed) {
                            errorType = 0
                            initView()
                        }

                    }
                }
            })
    }

    /**
     * Sets the three animated layers to alpha 0 so that showAnim can fade them in later. It is the
     * common restart point for the first load, the location refresh and the network retry.
     */
    fun initView() {

        container_header?.alpha = 0F
        container_content?.alpha = 0F
        iv_fade_avatar?.alpha = 0F
        layout_refresh?.setEnableNestedScroll(true)
        val groupId = intent?.getStringExtra("group")
        joinFromInfoModel = intent?.getSerializableExtra("join_from") as JoinFromInfoModel?
        mHandler?.postDelayed({ showOrHideLoad(true) }, 500)
        // A missing "group" extra requests nothing, and the spinner scheduled above still appears.
        getGroupInfo(groupId)
    }

    companion object {
        const val TAG: String = "GroupCoverActivity"
        /**
         * The slide distance in pixels used by showAnim.
         */
        const val MAX_OFFSET = 100
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_group_cover
    }

    /**
     * 0 means nothing blocks entry. initErrorInfo chooses its animation by range (below 3, 3 to 5,
     * 6 and above) and its texts by exact value.
     */
    var errorType: Int = 0

    /**
     * Applies only to group_type 2 with a join_distance other than -1, and members with role 1 or
     * higher skip it. With permission, a non-zero join_distance is compared against the computed
     * distance: for example, a limit of 800 and a distance of 1200 give errorType 2. A
     * join_distance of 0 compares city names instead. Without permission, errorType becomes 1.
     */
    fun checkLocation() {
        //更新房间验证
        if (mGroupInfo?.group_type == 2) {
            if (mGroupInfo?.join_distance != -1) {
                if (memberInfo != null && memberInfo?.role!! >= 1) {
                    return
                }
                if (LocationService.getInstance().checkLocationPermission(this)) {
                    if (mGroupInfo?.join_distance != 0) {
                        // With no last known location, the distance check is skipped and no error
                        // is set.
                        LocationService.getInstance().lastLocation?.let { location ->
                            val centerPonit =
                                mGroupInfo?.let { LatLng(it.group_lat, it.group_lng) }
                            val distance =
                                centerPonit?.let {
                                    CommonUtil.getDistance(
                                        LatLng(
                                            location.latitude,
                                            location.longitude
                                        ), it
                                    )
                                }
                            CommonLogger.d("我们之间的距离$distance")

                            if (distance != null) {
                                if (distance > mGroupInfo!!.join_distance!!) {
                                    errorType = 2;
                                }
                            }
                        }

                    } else {
                        // The city mismatch applies only when a last location exists; a group city
                        // equal to the location city leaves errorType unchanged.
                        if (LocationService.getInstance().lastLocation != null && mGroupInfo?.city != (LocationService.getInstance().lastLocation?.city)) {
                            errorType = 2
                        }
                    }
                } else {
                    errorType = 1
                }
            }
        }
    }

    private fun joinGroup() {
        // Joins with mode 0 and the entry source from the intent; the callbacks either leave for
        // the room or fall back to the cover.
        SimpleIMManager.getInst().joinGroup(mGroupInfo?.group_id, 0, joinFromInfoModel,
            object : ISendCallBack<Any> {


                override fun onSending(msgModel: Any?, process: Int) {
                }

                override fun onSendSuccess(msgModel: Any?) {
                    CommonLogger.d("joinGroup====onSendSuccess")

                    mHandler?.removeCallbacksAndMessages(null)
                    // Skips navigation if the activity is already finishing. Any floating window
                    // is torn down before entering the room, and the cover then finishes itself.
                    if (!this@GroupCoverActivity.isFinishing) {
                        FloatViewManager.getInstance().run {
                            if (isFloatingMode) {
                                destroyView()
                                destroyWindow()
                            }
                        }
                        SimpleIMManager.getInst().roomHandler.goToRoom(
                            this@GroupCoverActivity,
                            mGroupInfo, memberInfo, ownerInfo
                        )
                        this@GroupCoverActivity.finish()
                    }
                }

                override fun onSendFailed(msgModel: Any?) {
                    mHandler?.removeCallbacksAndMessages(null)
                    // Assumes a non-null message model; the !! on it throws otherwise.
                    val model = msgModel as BaseMsgModel<Any>?
                    val body = model!!.body
                    if (body is RespBodyModel) {
                        val modelR = body as RespBodyModel?
                        if (modelR?.code == 403) {
                            // 403 with subcode -1 or -2 gives errorType 6, 403 with -3 gives 7,
                            // and 405 gives 3. Any other code leaves errorType unchanged, which is
                            // often 0, so initData then shows the normal intro with its join
                            // button.
                            when (modelR?.subcode) {
                                -1, -2 ->
                                    //违规房间
                                    errorType = 6
                                -3 -> //解散房间
                                    errorType = 7
                            }
                        } else if (modelR?.code == 405) {
                            errorType = 3
                        }
                        load_view?.post {
                            showOrHideLoad(false)
                            initData()
                        }
                    } else {
                        // A body that is not a RespBodyModel is treated as a network failure.
                        loadFailedView()
                    }
                }
            })
    }

    /**
     * Sets errorType 5 and clears the header, online bar and blurred avatar. initData is not
     * called here, so no mic bar handler is created on this path.
     */
    fun loadFailedView() {
        load_view?.post {
            showOrHideLoad(false)
            errorType = 5
            container_header?.removeAllViews()
            container_online?.removeAllViews()
            iv_fade_avatar?.setImageDrawable(null)
            initErrorInfo()
            showAnim()
        }
    }

    private fun getGroupInfo(groupId: String?) {
        groupId?.let {
            mListPresenter?.getGroupHttp(groupId)
        }
    }

    fun initData() {
        initInfoView()
        // Private groups (is_public 0) are exempt from the distance error, so errorType 2 is
        // cleared before the panel is chosen. Errors 1 and 3 or higher are kept.
        if (errorType == 2) {
            mGroupInfo?.let {
                if (it.is_public == 0) {
                    errorType = 0
                }
            }
        }
        if (errorType > 0) {
            initErrorInfo()
        } else {
            initGroupContent()
        }
        mGroupInfo?.let {
            // Starts from an empty thread-safe list; "group_im" responses fill it later through
            // updateMicBar.
            micBarmHandler = MicBarHandler(
                container_online,
                it,
                MicBarHandler.TYPE_VIEW,
                CopyOnWriteArrayList<SimpleMicItemModel>()
            )
        }
        showAnim()
    }

    private fun showAnim() {
        // Turns the refresh layout into a bounce-only surface: a refresh finishes immediately and
        // load-more is marked as exhausted.
        layout_refresh?.run {
            setHeaderMaxDragRate(1F)

            setFooterMaxDragRate(1F)

            setOnRefreshListener { refreshlayout ->
                refreshlayout.finishRefresh()
            }
            finishLoadMoreWithNoMoreData()
        }

        refresh_header?.setOnRefreshOffsetListener(object :
            EmptyRefreshHeader.OnRefreshOffsetListener {
            override fun moveOffset(persent: Float, offset: Int) {
                // Pulling the header scales the faded background up to 1.3 times its size at full
                // drag (persent 1).
                layout_fade?.scaleX = 1 + 0.3F * persent
                layout_fade?.scaleY = 1 + 0.3F * persent
            }
        })
        // Over 600 ms, all three layers fade in while the header slides from -100 to 0 and the
        // content slides from +100 to 0. At value 0.5 the header sits at -50 and the content at
        // 50.
        val ac = ValueAnimator.ofFloat(0f, 1f).setDuration(600)
        ac.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            container_header?.alpha = value
            container_content?.alpha = value
            iv_fade_avatar?.alpha = value
            container_header?.translationY =
                (MAX_OFFSET * value + (-MAX_OFFSET))

            container_content?.translationY =
                MAX_OFFSET * (1 - value)
            view_fade_content?.translationY =
                MAX_OFFSET * (1 - value)
        }
        ac.start()
    }

    private fun initErrorInfo() {
        val view = handleView(container_content, R.layout.layout_group_cover_error)
        // Values 1 and 2 use the location animation, 3 to 5 use the eye animation, and 6 or higher
        // use the static icons set below.
        when {
            errorType < 3 -> {
                view?.frame_anim?.setResIds(AnimationUtil.LOADING_LBS_ANIM, 50)
                view?.frame_anim?.startAnim()
            }

            errorType < 6 -> {
                view?.frame_anim?.setResIds(AnimationUtil.LOADING_EYE_ANIM, 50)
                view?.frame_anim?.startAnim()
            }

            else -> {
            }
        }
        when (errorType) {
            1 -> {///没开定位
                view?.tv_tip?.text = "地点房间的加入需要你的位置信息哦～"
                view?.tv_tip_1?.text = "请开启定位服务"
                view?.tv_set_loc?.visibility = View.VISIBLE
                view?.tv_set_loc?.setOnTouchListener(mTouchListener)
            }
            2 -> {//距离远
                view?.tv_tip?.text = "你离得太远啦，房主没办法招待你~"
            }
            3 -> {
                view?.tv_tip?.text = "诶，这房间有点神奇，进不去了"

            }
            4 -> {////房间人数过多，进不去啦
                view?.tv_tip?.text = "emmm..房间里人太多了，挤不进去啊"
            }
            5 -> {//网络加载错误

                // The network error path has already emptied the header, and with it the close
                // button, so the back icon becomes the only exit.
                iv_back.visibility = View.VISIBLE
                iv_back.setOnTouchListener(mTouchListener)
                view?.tv_tip?.text = "什么鬼？网络连不上了"
                view?.tv_tip_1?.visibility = View.GONE
                // The same button doubles as the retry control here; mTouchListener tells the two
                // apart by errorType 5.
                view?.tv_set_loc?.text = "点击重连"
                view?.tv_set_loc?.visibility = View.VISIBLE
                view?.tv_set_loc?.setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)
                view?.tv_set_loc?.setTextColor(Color.WHITE)
                view?.tv_set_loc?.run {
                    layoutParams.width = dip(120)
                    layoutParams.height = dip(30)
                }
                view?.tv_set_loc?.setOnTouchListener(mTouchListener)
            }
            6 -> {//违规房间
                view?.frame_anim?.setImageResource(R.mipmap.ic_violation)
                view?.tv_tip?.text = "此房间因违规被暂停至"
                // The second line shows the group's unlock time.
                view?.tv_tip_1?.text = mGroupInfo?.unlock_time
                iv_fade_avatar?.visibility = View.GONE
            }
            7 -> {
                view?.frame_anim?.setImageResource(R.mipmap.ic_group_dissolve)
                view?.tv_tip?.text = "此房间已解散"
                iv_fade_avatar?.visibility = View.GONE
                // INVISIBLE rather than GONE, so the header keeps its space while hidden.
                container_header?.run {
                    layout_group_header?.run {
                        visibility = View.INVISIBLE
                    }
                }
            }
        }

    }

    /**
     * One listener is shared by the close, back, location or retry, and join controls;
     * OnClickEffectTouchListener delivers the taps to onTouchClick.
     */
    private val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.group_cover_iv_close, R.id.iv_back -> {
                    finish()
                }
                R.id.tv_set_loc -> {///开启定位服务
                    // On the network error, the tap resets errorType and reloads from scratch.
                    // Otherwise it asks for location through LocationUtil and an
                    // "event_get_location" event, and the observer in onCreate reloads on
                    // "event_refresh_location".
                    if (errorType == 5) {
                        errorType = 0
                        initView()
                        iv_back.visibility = View.GONE
                    } else {
                        LocationUtil(this@GroupCoverActivity)
                        EventDispatcher.getInstance()
                            .postEvent(
                                "event_get_location", 4
                            )
                    }
                }
                R.id.style_common_shadow -> {
                    mGroupInfo?.let {
                        mListPresenter?.joinGroup(it.group_id)
                        // Disabled to block repeated taps; bind re-enables it only on code 40399.
                        v?.isEnabled = false
                    }
                }
            }
        }
    }

    private fun initGroupContent() {
        val view = handleView(container_content, R.layout.layout_group_intro)

        view?.tv_owner?.text = ownerInfo?.nickname
        view?.tv_room?.text = mGroupInfo?.group_id
        // An empty or null intro is replaced by a placeholder text in grey.
        if (mGroupInfo?.intro.isNullOrEmpty() == true) {
            view?.tv_intro?.setText(R.string.txt_cover_dialog_tip)
            view?.tv_intro?.setTextColor(ContextCompat.getColor(view.context, R.color.c_9b9b9b))
        } else {
            view?.tv_intro?.text = mGroupInfo?.intro
        }
        memberInfo?.run {
            // Role 0 means an application is pending, so the join button is disabled and shows the
            // applied state.
            if (role == 0) {
                view?.style_common_shadow?.isEnabled = false
                hadApplied()
            }
        }
        // Shown only for private groups that have a limit. A join_distance of 3000 maps to "3公里",
        // 8000 to "8公里", and every other value, such as 1500, to "800米".
        if (mGroupInfo?.join_distance != -1 && mGroupInfo?.is_public == 0) {
            view?.tv_limit_distance?.visibility = View.VISIBLE
            val dis =
                if (mGroupInfo?.join_distance == 3000) "3公里" else "800米"
            val dis1 =
                if (mGroupInfo?.join_distance == 8000) "8公里" else dis
            val str = String.format(view?.resources?.getString(R.string.format_distance_limit)!!, dis1)

            view.tv_limit_distance?.text = str
        }
        view?.style_common_shadow?.setOnTouchListener(mTouchListener)

        // Comma-separated tags each become a chip; blank pieces, as in "a,,b", are skipped, which
        // gives two chips.
        mGroupInfo?.tags?.run {
            split(",").run {
                if (this.isNotEmpty()) {
                    forEach {
                        if (!it.isBlank()) {
                            view.container_list?.addView(getTopicView(it))
                        }
                    }
                }
            }
        }
    }

    private fun initInfoView() {
        // The background is a 20x20 thumbnail with a blur applied. The !! requires an avatar to be
        // present.
        GlideApp.with(this).load(
            OssMediaHelper.getThumbnailUrl(
                mGroupInfo?.avatar!!, 20, 20
            )
        )
            .transform(BlurTransform(this))
            .into(iv_fade_avatar)
        val view = handleView(container_header, R.layout.layout_group_cover_header)

        view?.avatar?.loadImage(mGroupInfo?.avatar)
        view?.name?.text = mGroupInfo?.name
        if (mGroupInfo?.is_public == 0) {
            view?.name?.drawRight(R.mipmap.ic_group_private_min)
            view?.name?.compoundDrawablePadding = dip(6)
        }
        // Shows 0 online until a "group_im" response overwrites the text.
        view?.tv_online_number?.run {
            val txt: String = String.format(resources.getString(R.string.format_tip_group_online), 0)
            text = txt
        }
        ////地点
        if (mGroupInfo?.group_type == 2 && errorType != 1 && LocationService.getInstance().lastLocation != null) {
            val distance: String = String.format(
                view?.resources?.getString(R.string.format_tip_group_distance)!!,
                mGroupInfo?.let {
                    CommonUtil.getDistance(
                        it.group_lng,
                        it.group_lat,
                        LocationService.getInstance().lastLocation.longitude,
                        LocationService.getInstance().lastLocation.latitude
                    )
                }
            )
            view?.tv_distance?.text = autoTextSize(16, distance.length - 2, distance)
        } else {
            view?.tv_distance?.visibility = View.GONE
        }
        val txt: String = String.format(
            view?.resources?.getString(R.string.txt_member)!!,
            mGroupInfo?.members_num
        )
        view.tv_number?.text = autoTextSize(16, txt.length - 2, txt)
        view.group_cover_iv_close?.setOnTouchListener(mTouchListener)
    }

    /**
     * The size span uses dip=true, so fontSize is in dp. The bold span is added only on API 28 or
     * higher, where the TypefaceSpan(Typeface) constructor exists. The text must have at least end
     * characters, and end must not be negative.
     */
    private fun autoTextSize(fontSize: Int, end: Int, txt: String): Spannable {
        val ss1 = SpannableString(txt)
        val sizeSpan = AbsoluteSizeSpan(fontSize, true)
        ss1.setSpan(sizeSpan, 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        if (Build.VERSION.SDK_INT >= 28) {
            ss1.setSpan(
                TypefaceSpan(Typeface.DEFAULT_BOLD),
                0,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return ss1
    }

    /**
     * Builds a wrap-content tag chip with a 10 dp top margin. Its touch listener does nothing on
     * click and only gives touch feedback.
     */
    private fun getTopicView(topic: String): View {
        val view = TextView(this)
        view.text = topic
        view.setTextColor(resources.getColor(R.color.c_00c6f7))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        view.setBackgroundResource(R.drawable.bg_8ccee9_corner_15)
        view.drawLeft(R.mipmap.ic_group_cover_topic)
        view.compoundDrawablePadding = dip(4)
        view.includeFontPadding = false
        view.setPadding(dip(2.5f), dip(2.5f), dip(17f), dip(2.5f))
        view.gravity = Gravity.CENTER_VERTICAL
        val param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        param.topMargin = view.dip(10f)
        view.layoutParams = param
        view.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
            }
        })
        return view
    }

    fun showOrHideLoad(isShow: Boolean) {
        load_view?.run {
            if (isShow) {
                visibility = View.VISIBLE
                // On show, the view is made visible, its frame animation starts and it fades in.
                // On hide, the frames stop, the view starts fading out, and it is set to GONE
                // right away.
                setResIds(AnimationUtil.LOADING_REFRESH_COMMON_LOA, 30)
                startAnim()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in))
            } else {
                stopAnim()
                startAnimation(AnimationUtils.loadAnimation(this@GroupCoverActivity, R.anim.abc_fade_out))
                visibility = View.GONE
            }
        }
    }

    override fun onAttachedToWindow() {
        // Every attach to the window runs the full load again, and super is not called.
        initView()
    }
}
