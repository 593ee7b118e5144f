/*
 * Shows a user's profile screen: a collapsing header with avatar and name, an info panel, two
 * action buttons, and a pager of content lists. The account id comes from the launching intent or
 * the cached login and goes to ProfilePresenter, which answers through bind. bind stores the
 * account and calls initData, which fills the views and builds the pager once per intent through
 * initMineTab. Clicks, dialog choices and follow results all read the lateinit mAccountInfo, so
 * they do nothing until the first account arrives (the back button still works). A broadcast
 * account-refresh event also re-renders through initData.
 */
package com.lorvelix.bigbang.ui.activity.profile

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.profile.ProfileInfoController
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.ugc.publish.PublishUGCActivity
import com.lorvelix.bigbang.ui.ugc.publish.PublishUGCContoller
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.ui.view.AccountView
import com.lorvelix.bigbang.ui.view.ActionView
import com.lorvelix.bigbang.ui.view.ChildViewPager
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.pull.PullLayout
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.listener.OnTabSelectListener
import com.lorvelix.utils.ContextUtils
import com.google.android.material.appbar.AppBarLayout

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ProfileActivity : BaseActivity(), ItemClickViewListener, ActionDialog.DialogActionListener, OnTabSelectListener {

    /**
     * Set only by bind or the refresh event; click handling checks isInitialized before any use.
     */
    private lateinit var mAccountInfo: AccountInfo
    private var mAdapter: ContentPageAdapter? = null
    private var mGroupInfo: GroupInfoModel? = null


    /**
     * Rows for the cancel-follow dialog, built on the first cancel-follow choice and then reused
     * as they are.
     */
    private var mFollowData: MutableList<CommonDialogInfo>? = null
    private var mMoreData: MutableList<CommonDialogInfo>? = null

    private var mInfoController: ProfileInfoController? = null
    /**
     * Collapse fraction of the app bar, from 0 when fully expanded up to 1 when fully collapsed;
     * it also gates the pull header.
     */
    private var mPercent = 0f
    private var mPublishUGCController: PublishUGCContoller? = null

    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private var mFollowInfo: FollowInfoModel? = null

    /**
     * When true, the next initData rebuilds the pager; initMineTab clears it and onNewIntent sets
     * it again.
     */
    private var mRefreshUGC = true
    private var mProfilePresenter: ProfilePresenter? = null
    private var mAccountID: String? = null

    /**
     * Pager controllers keyed by page position, so tab changes can tell each one whether it is now
     * selected.
     */
    private var mListeners: HashMap<Int, ITabSelect> = HashMap()

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_profile
    }

    /**
     * Creates the presenter on first call and returns that same instance after that.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(this)
        }
        return mProfilePresenter!!
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    /**
     * Only the "user_info" result is handled. If its account is null, nothing is re-rendered,
     * although group and follow info are still replaced.
     */
    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (type) {
            "user_info" -> {
                val model = data as UserModel
                mGroupInfo = model.group_info
                mFollowInfo = model.follow_info
                model.account?.let {
                    mAccountInfo = it
                    initData()
                }
            }
        }
    }

    /**
     * A new intent may name another user, so the pager is flagged for a rebuild and the header is
     * expanded before reloading.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mRefreshUGC = true
        resetAppBarLayout()
        getAccount(intent)
    }

    override fun initViews() {
        findViewById<PullLayout>(R.id.profile_pull_layout)?.setHeader(findViewById<View>(R.id.profile_view_top))
        initListener()
        mPublishUGCController = PublishUGCContoller(findViewById(R.id.ugc_progress_layout))
        mPublishUGCController?.setActivity(this)
        getAccount(intent)
    }

    /**
     * An empty or missing "uid" extra falls back to the cached login uid, so a plain launch shows
     * the current user.
     */
    private fun getAccount(intent: Intent?) {
        mAccountID = intent?.getStringExtra("uid")
        if (TextUtils.isEmpty(mAccountID)) {
            mAccountID = CommonCache.getInstance().accountInfo?.uid
        }
        mProfilePresenter?.getAccountInfo(mAccountID)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.profile_iv_back)?.setOnTouchListener(mTouchListener)
        findViewById<ImageView>(R.id.profile_iv_more)?.setOnTouchListener(mTouchListener)
        findViewById<AccountView>(R.id.profile_av_info)?.setOnTouchListener(mTouchListener)
        findViewById<ActionView>(R.id.profile_action_left)?.setOnTouchListener(mTouchListener)
        findViewById<ActionView>(R.id.profile_action_right)?.setOnTouchListener(mTouchListener)
        findViewById<RoundImageView>(R.id.profile_iv_avatar)?.setOnTouchListener(mTouchListener)
        findViewById<SlidingTabLayout>(R.id.profile_tab_layout)?.setOnTabSelectListener(this)
        // Example: an offset of -150 with a total scroll range of 300 gives 0.5, which is above
        // 0.4, so the small title name and avatar appear. An offset of -120 gives exactly 0.4 and
        // keeps them hidden.
        findViewById<AppBarLayout>(R.id.profile_appbar)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i ->
            mPercent = Math.abs(i * 1.0f) / layout.getTotalScrollRange()
            if (mPercent > 0.4f) {
                findViewById<TextView>(R.id.profile_tv_title)?.visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.profile_iv_title)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.profile_tv_title)?.visibility = View.GONE
                findViewById<RoundImageView>(R.id.profile_iv_title)?.visibility = View.GONE
            }
        })
        // Pull-to-refresh may start only when the app bar is fully expanded; otherwise the gesture
        // stays with the collapsing layout.
        findViewById<PullLayout>(R.id.profile_pull_layout)?.setReadyListener(object : PullLayout.OnReadyPullListener {
            override fun isReady(): Boolean {
                return mPercent == 0f
            }

        })

        // The event argument replaces the whole account and re-renders. The pager is not rebuilt
        // unless mRefreshUGC was set again.
        EventDispatcher.getInstance().observer("event_refresh_account", this, object : EventDispatcher.ObserverListener {
            override fun callback(key: String?, args: Any?) {
                args?.let {
                    mAccountInfo = it as AccountInfo
                    initData()
                }
            }

        })
    }

    /**
     * Forcing the behavior's offset to 0 expands the app bar without animation. The cast assumes
     * the app bar sits directly inside a CoordinatorLayout.
     */
    private fun resetAppBarLayout() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.profile_appbar)
        val lp = appBarLayout.layoutParams
        val behavior = (lp as CoordinatorLayout.LayoutParams).behavior
        if (behavior is AppBarLayout.Behavior) {
            val headerBehavior = (behavior as AppBarLayout.Behavior)
            if (headerBehavior.getTopAndBottomOffset() != 0) {
                headerBehavior.setTopAndBottomOffset(0)
            }
        }
        findViewById<SlidingTabLayout>(R.id.profile_tab_layout)?.setCurrentTab(0)
    }

    /**
     * Runs for every new or refreshed account. The info controller is created once and then only
     * handed new data.
     */
    private fun initData() {
        findViewById<TextView>(R.id.profile_tv_title)?.setText(mAccountInfo.nickname)
        findViewById<TextView>(R.id.profile_tv_nickname)?.setText(mAccountInfo.nickname)
        findViewById<RoundImageView>(R.id.profile_iv_title)?.loadCImgByDeftBorder(mAccountInfo.avatar)
        findViewById<RoundImageView>(R.id.profile_iv_avatar)?.loadCImgByDeftBorder(mAccountInfo.avatar)
        findViewById<AccountView>(R.id.profile_av_info)?.setAccountInfo(mAccountInfo)
        if (mInfoController == null) {
            mInfoController = ProfileInfoController(findViewById(R.id.profile_fl_info), this)
        }
        mInfoController?.setAccountInfo(mAccountInfo, mGroupInfo,false)
        // Relation "-1" selects the branch where the more button is hidden and the account view is
        // clickable; it is the same branch that opens the info screen and publishing in the click
        // handler.
        if (mAccountInfo.relation == "-1") {
            findViewById<ImageView>(R.id.profile_iv_more)?.visibility = View.GONE
            findViewById<AccountView>(R.id.profile_av_info)?.isEnabled = true
        } else {
            findViewById<ImageView>(R.id.profile_iv_more)?.visibility = View.VISIBLE
            findViewById<AccountView>(R.id.profile_av_info)?.isEnabled = false
        }
        // A non-negative status shows the content pager and the action bar. The slide-in plays
        // only when the bar was hidden, so repeated refreshes do not replay it.
        if (mAccountInfo.status.toInt() >= 0) {
            initMineTab()
            if (findViewById<FrameLayout>(R.id.profile_fl_action)?.visibility == View.GONE) {
                findViewById<FrameLayout>(R.id.profile_fl_action)?.visibility = View.VISIBLE
                AnimationUtil.setLayoutAnimation(findViewById(R.id.profile_fl_action), R.anim.slide_in_bottom)
            }
        } else {
            // A negative status hides the action bar and turns off upward scrolling in the pull
            // layout.
            findViewById<FrameLayout>(R.id.profile_fl_action)?.visibility = View.GONE
            findViewById<PullLayout>(R.id.profile_pull_layout)?.setUpScroll(false)
        }
        // Both buttons are given an index (0 left, 1 right) and the relation, and that pair
        // decides how each one is set up.
        findViewById<ActionView>(R.id.profile_action_left)?.setAction(0, mAccountInfo.relation)
        findViewById<ActionView>(R.id.profile_action_right)?.setAction(1, mAccountInfo.relation)

    }

    /**
     * Rebuilding replaces the adapter. Entries in mListeners are overwritten only at the positions
     * the new adapter creates.
     */
    private fun initMineTab() {
        if (mRefreshUGC) {
            if (mAccountInfo.relation == "-1") {
                findViewById<SlidingTabLayout>(R.id.profile_tab_layout).visibility = View.VISIBLE
                // Relation "-1" gets two titled tabs. Position 0 uses list type 102 and position 1
                // uses list type 103, both for mAccountID.
                mAdapter = ContentPageAdapter(listOf(getString(R.string.txt_story), getString(R.string.txt_like)).toTypedArray(), object : IPagerViewProvider {
                    override fun getView(position: Int): View {
                        val controller: BaseTabViewController
                        when (position) {
                            1 -> {
                                controller = UGCListController(this@ProfileActivity, 103, mAccountID)
                            }
                            else -> {
                                controller = UGCListController(this@ProfileActivity, 102, mAccountID)
                            }
                        }
                        // Each page controller is registered for tab callbacks and lifecycle
                        // events as soon as the adapter asks for its view.
                        mListeners.put(position, controller)
                        lifecycle.addObserver(controller)
                        return controller.rv
                    }

                })
            } else {
                findViewById<SlidingTabLayout>(R.id.profile_tab_layout).visibility = View.GONE
                // Any other relation gets a single untitled page of type 102, and the tab strip is
                // hidden.
                mAdapter = ContentPageAdapter(listOf("").toTypedArray(), object : IPagerViewProvider{
                    override fun getView(position: Int): View {
                        val controller: BaseTabViewController = UGCListController(this@ProfileActivity, 102, mAccountID)
                        mListeners.put(position, controller)
                        lifecycle.addObserver(controller)
                        return controller.rv
                    }

                }
                )
            }

            findViewById<ChildViewPager>(R.id.profile_vp)?.adapter = mAdapter
            findViewById<SlidingTabLayout>(R.id.profile_tab_layout)?.setViewPager(findViewById<ChildViewPager>(R.id.profile_vp))
            // Selecting tab 0 is posted so that it runs after the tab strip has laid out its tabs
            // for the new pager.
            findViewById<SlidingTabLayout>(R.id.profile_tab_layout)?.post({
                findViewById<SlidingTabLayout>(R.id.profile_tab_layout)?.currentTab = 0
            })
            mRefreshUGC = false
        }
    }

    /**
     * All header and action views share this listener, and the clicked view's id picks the branch.
     */
    val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            // Until an account has loaded, every view except back ignores clicks, because each
            // branch below reads mAccountInfo.
            if (view?.id != R.id.profile_iv_back && !this@ProfileActivity::mAccountInfo.isInitialized) return
            when (view?.id) {
                R.id.profile_iv_back -> {
                    finish()
                }
                R.id.profile_iv_more -> {
                    if (!this@ProfileActivity::mAccountInfo.isInitialized) return
                    mMoreData = mMoreData ?: kotlin.collections.ArrayList()
                    mMoreData?.clear()
                    // Relations "1" and "3" offer cancel follow (type 100) before report (type
                    // 102); any other relation offers report only.
                    if (mAccountInfo.relation == "1" || mAccountInfo.relation == "3") {
                        mMoreData?.add(CommonDialogInfo(100, getString(R.string.txt_cancel_follow)))
                        mMoreData?.add(CommonDialogInfo(102, getString(R.string.txt_report)))
                    } else {
                        mMoreData?.add(CommonDialogInfo(102, getString(R.string.txt_report)))
                    }
                    ActionDialog(this@ProfileActivity, mMoreData, this@ProfileActivity).show()
                }

                R.id.profile_av_info -> {
                    if (mAccountInfo.relation == "-1") {
                        startActivity<ProfileInfoActivity>()
                    }
                }
                // For relation "-1" the avatar opens the info screen; otherwise it opens the
                // avatar viewer with name, avatar and uid.
                R.id.profile_iv_avatar -> {
                    if (mAccountInfo.relation == "-1") {
                        startActivity<ProfileInfoActivity>()
                    } else {
                        startActivity<ProfileAvatarActivity>("title" to mAccountInfo.nickname, "avatar" to mAccountInfo.avatar, "id" to mAccountInfo.uid)
                    }
                }
                R.id.profile_action_left -> {
                    if (mAccountInfo.relation == "-1") {
                        startActivity<ProfileInfoActivity>()
                    } else {
                        SimpleIMManager.getInst().openChat(this@ProfileActivity, mAccountInfo.uid, null)
                    }
                }
                // For relation "-1" the right button opens publishing with request code 2, and
                // onActivityResult handles the answer. Otherwise it follows this user.
                R.id.profile_action_right -> {
                    if (mAccountInfo.relation == "-1") {
                        startActivityForResult<PublishUGCActivity>(2, "mData" to 1)
                    } else {
                        FollowManager.getInstance().setSimpleAccount(SimpleUserModel(mAccountInfo)).setModel(FollowInfoModel(mAccountInfo.uid)).setFollowListener(mFollowListener).follow()
                    }

                }
            }
        }

    }

    /**
     * Shared by the follow and unfollow calls. The relation returned by the server replaces the
     * local one before the right button animates to match it.
     */
    var mFollowListener = object : FollowManager.FollowBackListener {
        override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
            mAccountInfo.relation = data?.relation
            if (isFollow) {
                findViewById<ActionView>(R.id.profile_action_right)?.startAnim(mAccountInfo.relation, true)
            } else {
                ToastUtils.show(R.string.txt_toast_cancel_follow, R.mipmap.ic_toast_success)
                findViewById<ActionView>(R.id.profile_action_right)?.startAnim(mAccountInfo.relation, false)
            }
        }

    }


    /**
     * Receives choices from both the more dialog and the cancel-follow dialog, told apart by the
     * row type.
     */
    override fun onDialogActionBack(action: Int, data: Any?) {
        if (data != null) {
            (data as CommonDialogInfo).let {
                when (it.type) {
                    100 -> {
                        // Built only once: the follow-source row and the cancel row stay as they
                        // were when this dialog was first opened.
                        if (mFollowData == null) {
                            mFollowData = ArrayList<CommonDialogInfo>()
                            mFollowInfo?.let {
                                it.source_type?.let {
                                    val sourceType = it.toInt()
                                    // Example: source_type "2" reads entry 2 of follow_source,
                                    // appends the follow source text, and shows it as a type -1
                                    // row. No branch handles type -1, so tapping it does nothing.
                                    if (sourceType > 0) {
                                        val stringArray = ContextUtils.getContext().resources.getStringArray(R.array.follow_source)
                                        mFollowData?.add(CommonDialogInfo(-1, String.format(ContextUtils.getContext().getString(R.string.txt_follow_way), stringArray[sourceType].plus(mFollowInfo?.source))))
                                    }
                                }
                            }
                            mFollowData?.add(CommonDialogInfo(300, getString(R.string.txt_cancel_follow)))
                        }
                        ActionDialog(this, mFollowData, this@ProfileActivity).show()
                    }

                    102 -> {
                        val reportNewModel = ReportNewModel(100).setUser(UserInfoModel(mAccountInfo))
                        ReportNewDialog(this).setReport(reportNewModel).show()
                    }
                    // The confirm row from the cancel-follow dialog, which sends the unfollow
                    // through the same follow listener.
                    300 -> {
                        FollowManager.getInstance().setSimpleAccount(SimpleUserModel(mAccountInfo)).setModel(FollowInfoModel(mAccountInfo.uid)).setFollowListener(mFollowListener).unFollow()
                    }
                    // Types 200 and 201 only show the row's text as a toast.
                    200 -> {
                        ToastUtils.show(it.content)
                    }
                    201 -> {
                        ToastUtils.show(it.content)
                    }
                }
            }
        }
    }

    /**
     * Only a successful request 2 from publishing is handled. Its "mData" extra, which may be
     * null, is handed to the publish controller to send.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                2 -> {
                    val mData = data?.getSerializableExtra("mData")
                    mPublishUGCController?.sendMedia(mData as UGCBean?)
                }
            }
        }
    }


    /**
     * Every registered controller is told whether its position is the selected one, so only one of
     * them gets true.
     */
    override fun onTabSelect(position: Int) {
        mListeners.iterator().forEach {
            val key = it.key
            it.value.onTabSelect(key == position)
        }
    }

    override fun onTabReselect(position: Int) {
    }
}
