/*
 * Drives a tab that lists groups of one type. The groups are fetched through GroupListPresenter
 * and shown by GroupListAdapter inside a SmartRefreshLayout. A pull or auto refresh fades the list
 * out, clears request tracking and calls getListData. The presenter answers through bind, which
 * after ANIM_DURATION swaps the data, fades the list back in and shows either the list or the
 * empty view. Once the list settles, getVisibleItem collects group ids around the visible rows and
 * asks for per-group IM data that is missing, stale or due after a refresh. The "group_im" replies
 * update visible rows at once and are only cached for the rest; initView must run first because it
 * creates mListData, the adapter, the listeners and the animators.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.refresh.CommonRefreshFooter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.ui.activity.group.CreateGroupActivity
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.adapter.GroupListAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.presenter.GroupListPresenter
import com.lorvelix.bigbang.ui.view.EmptyView
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * mGroupType picks the request made in getListData and several display rules. mHotTag is the tag
 * used under GROUP_TYPE_HOT, where "nearby" switches to location-based loading that needs location
 * permission.
 */
open class GroupListController(private val activity: FragmentActivity, private var mGroupType: String?, private var mHotTag: String? = null) : EventDispatcher.ObserverListener,
    BaseTabViewController(activity), ItemClickViewListener, IRecyclerListener, CommonRefreshFooter.FooterChangeListener {

    /**
     * Set by refreshDataBack and cleared after the next getVisibleItem pass over a non-empty list,
     * so the first window after a refresh re-requests IM data for every id regardless of its age.
     */
    private var mRefresh = false
    /**
     * Group ids in the last computed window; bind uses it to decide whether an IM reply updates a
     * row now or is only stored in the adapter.
     */
    private val mVisibleItem = mutableListOf<String>()
    /**
     * Consulted by checkIMModel to skip a request; an id leaves when its IM reply arrives, and the
     * whole list is emptied on refresh.
     */
    private val mRequestItem = mutableListOf<String>()

    /**
     * Created in initView and handed to the adapter; getVisibleItem and changeMoreData use it
     * directly, so it must be initialized before scrolling or results arrive.
     */
    lateinit var mListData: MutableList<GroupInfoModel>
    private lateinit var mGroupInfo: GroupInfoModel

    var mListPresenter: GroupListPresenter? = null
    var mAdapter: GroupListAdapter? = null

    /**
     * Both animators are built in initView. Hide fades the RecyclerView from 1 to 0 over
     * ANIM_DURATION / 2 (250 ms) when a refresh starts; show fades it back in over 100 ms once a
     * result or an error arrives.
     */
    var mAnimatorHide: ObjectAnimator? = null
    var mAnimatorShow: ObjectAnimator? = null

    companion object {
        const val GROUP_TYPE_MINE = "group_type_mine"
        const val GROUP_TYPE_HOT = "group_type_hot"
        const val GROUP_TYPE_ALBUM = "group_type_album"
        const val GROUP_TYPE_DISCOVER = "group_type_discover"

        // 魔灯IM刷新时间；用来做群卡片更新（每隔60秒请求一次）
        const val GROUP_IM_TIME = 1 * 60 * 1000
        const val ANIM_DURATION: Long = 500
    }

    override fun onCreateLayoutId(): Int = R.layout.layout_group_list

    /**
     * Creates the presenter on the first call and reuses it afterwards; initView and getListData
     * call this only to make sure mListPresenter is set.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mListPresenter == null) {
            mListPresenter = GroupListPresenter(activity)
        }
        return mListPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Posting to the RecyclerView delays autoRefresh until the view is attached and laid out.
     * autoRefresh fires the refresh listener, which leads to refreshDataBack; expiry is decided by
     * isExpire in the base controller.
     */
    override fun onUserVisibleHint(isVisible: Boolean) {
        if (isVisible && isExpire()) {
            getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)?.post {
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.autoRefresh()
            }
        }
    }

    override fun setViews() {
        initView()
    }

    override fun bind(oper: String?, data: IBaseModel?, list: MutableList<Any>?) {
        super.bind(oper, data, list)
        val rv = getRv()
        when (oper) {
            "group_list" -> {
                if (list == null)
                    return

                val groupList = list as MutableList<GroupInfoModel>
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                // Deferred by ANIM_DURATION (500 ms), longer than the 250 ms hide fade started in
                // refreshDataBack, so the data swap and the slide-in layout animation happen after
                // the old rows have faded out.
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.postDelayed({

                    mAnimatorShow?.start()
                    mAdapter?.refreshData(groupList)
                    rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).scheduleLayoutAnimation()

                    if (groupList.isEmpty()) {
                        setEmptyView()
                    } else {
                        switchView(true)

                        rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.scrollToPosition(0)
                        // Waits 600 ms so the jump to the top and the layout animation settle
                        // before the visible window is measured and IM requests go out.
                        rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.postDelayed({
                            val manager = getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)
                            getVisibleItem(manager?.layoutManager)
                        }, 600)

                        // Discover lists longer than 40 get the change-batch footer, whose
                        // listener is changeMoreData; shorter lists and every other type get the
                        // plain bottom footer. Either branch yields null only when the footer view
                        // is missing, which the check below uses.
                        val footerSet = if (mGroupType == GROUP_TYPE_DISCOVER && groupList.size > 40) {
                            getRv().findViewById<CommonRefreshFooter>(R.id.group_list_footer_view)?.setChangeFooter()
                            getRv().findViewById<CommonRefreshFooter>(R.id.group_list_footer_view)?.setChangeListener(this)
                        } else {
                            getRv().findViewById<CommonRefreshFooter>(R.id.group_list_footer_view)?.setBottomFooter()
                        }
                        // 找不到底部视图时显示空视图
                        if (footerSet == null) {
                            setEmptyView()
                        }
                    }
                }, ANIM_DURATION)
            }
            "group_im" -> {
                // Removing the id from mRequestItem lets it be requested again once stale. Rows in
                // the visible window are updated now; the others only have the model stored, where
                // getIMModel finds it on the next check.
                if (data != null) {
                    val imModel = data as GroupIMModel
                    mRequestItem.remove(imModel.groupId)

                    if (mVisibleItem.contains(imModel.groupId)) {
                        mAdapter?.changeStatus(imModel)
                    } else {
                        mAdapter?.saveIMModel(imModel)
                    }
                }
            }
            "group_error" -> {
                // On failure the old rows stay; only the fade-out from refreshDataBack is undone,
                // after the same delay as a success.
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.postDelayed({
                    mAnimatorShow?.start()
                }, ANIM_DURATION)
            }
        }
    }

    private fun initView() {
        // Without a context nothing is built, and mListData stays uninitialized.
        val ctx = getContext() ?: return

        (getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.layoutParams as FrameLayout.LayoutParams).topMargin = ctx.dip(-4)

        // The adapter check makes the list, adapter, layout animation and listeners a one-time
        // setup, so repeated setViews calls don't register the scroll or event observers twice.
        // The animators below are rebuilt on every call.
        if (mAdapter == null) {
            mListData = arrayListOf()
            mAdapter = GroupListAdapter(ctx, mGroupType, mListData)
            mAdapter?.setItemListener(this)

            val animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom)
            // Each row starts its slide_in_bottom animation 0.4 of that animation's duration after
            // the previous row.
            val controller = LayoutAnimationController(animation, 0.4f)
            getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view).setLayoutAnimation(controller)
            RecyclerViewUtil.init(ctx, getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter)
            initListener()
        }

        if (mListPresenter == null) {
            getControPresenter()
        }

        mAnimatorHide = ObjectAnimator.ofFloat(getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view), View.ALPHA, 1f, 0f).setDuration(ANIM_DURATION / 2)
        mAnimatorShow = ObjectAnimator.ofFloat(getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view), View.ALPHA, 0f, 1f).setDuration(100)
    }

    /**
     * The fade-out starts and the request tracking is reset before the request is sent. mRefresh
     * is set so that the window computed after the result re-requests every IM model.
     */
    override fun refreshDataBack() {
        super<IRecyclerListener>.refreshDataBack()

        mAnimatorHide?.start()
        mRequestItem.clear()
        mRefresh = true

        getListData()
    }

    /**
     * Called by the change footer on Discover lists. Clearing mListData and notifying the adapter
     * empties the list at once; 400 ms later autoRefresh loads a new batch through the normal
     * refresh path.
     */
    override fun changeMoreData() {
        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
        mListData.clear()
        mAdapter?.notifyDataSetChanged()
        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.postDelayed({
            getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.autoRefresh()
        }, 400)
    }

    /**
     * The location observer is bound to the activity's lifecycle, and its events arrive in
     * callback.
     */
    fun initListener() {
        // 注册定位变化监听
        EventDispatcher.getInstance().observer("event_refresh_location", activity as LifecycleOwner, this@GroupListController)

        // 刷新和上拉加载更多
        with(getRv()) {
            findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.apply {
                // Content interaction is disabled while refreshing, so faded-out rows can't be
                // tapped or scrolled.
                setDisableContentWhenRefresh(true)
                setOnRefreshListener { refreshDataBack() }
            }

            findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Recomputing only when scrolling stops avoids sending IM requests for every
                    // row passed during a fling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        getVisibleItem(recyclerView.layoutManager)
                    }
                }
            })

            // The load-more listener does nothing; the load-more state is ended by getVisibleItem
            // and changeMoreData.
            findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnLoadMoreListener { }

            // The empty view's action button posts event_get_location with argument 3 through
            // EventDispatcher.
            findViewById<EmptyView>(R.id.group_empty_layout)?.getActionView()?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View?) {
                    EventDispatcher.getInstance().postEvent("event_get_location", 3)
                }
            })
        }
    }

    /**
     * The window runs from three rows above the first visible position to five rows below the
     * last, clipped to the list. For example, with rows 2..6 visible in a 20-item list, indices
     * 0..11 are checked, and every id with a non-empty value joins mVisibleItem.
     */
    fun getVisibleItem(manager: RecyclerView.LayoutManager?) {
        manager ?: return

        // The cast throws ClassCastException if the RecyclerView uses a layout manager that is not
        // a LinearLayoutManager.
        val lm = manager as LinearLayoutManager
        val start = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()

        if (end >= start) {
            if (mListData.size > 0) {
                mVisibleItem.clear()

                for (index in (start - 3)..(end + 5)) {
                    if (index < 0) {
                        continue
                    } else if (index > mListData.size - 1) {
                        break
                    }

                    val groupId = mListData[index].group_id
                    if (!TextUtils.isEmpty(groupId)) {
                        mVisibleItem.add(groupId)

                        // 数据不存在或已过期时重新请求
                        val imModel = mAdapter?.getIMModel(groupId)
                        if (checkIMModel(imModel)) {
                            mListPresenter?.getGroupIM(groupId)
                        }
                    }
                }

                mRefresh = false
            }
        }

        // For Discover, load-more is finished only while the last visible row is more than two
        // from the end. With 50 items, end 47 finishes it, while end 48 or 49 leaves it as is; the
        // other types always finish it.
        if (mGroupType == GROUP_TYPE_DISCOVER) {
            if (end < mListData.size - 2) {
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
            }
        }

        if (mGroupType != GROUP_TYPE_DISCOVER) {
            getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
        }
    }

    /**
     * Returns true during a refresh pass. Otherwise it returns true only when the id is not in
     * mRequestItem and the model is absent or older than GROUP_IM_TIME: a refreshTime 70000 ms ago
     * gives 70000 > 60000 and a request, while 30000 ms ago gives none.
     */
    private fun checkIMModel(imModel: GroupIMModel?): Boolean {
        return mRefresh || (!mRequestItem.contains(imModel?.groupId) && (imModel == null || (System.currentTimeMillis() - imModel.refreshTime) > GROUP_IM_TIME))
    }

    /**
     * Retags the existing tab: the adapter gets the new tag, the empty view is hidden, and a
     * posted autoRefresh reloads through getListData with the new mHotTag.
     */
    fun setListTag(tag: String? = null) {
        mHotTag = tag

        mAdapter?.refreshTag(mHotTag)

        switchView(true)

        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.post {
            getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.autoRefresh()
        }
    }

    /**
     * Dispatches on mGroupType; a type without a branch here, or a HOT tab with a null tag, sends
     * no request.
     */
    open fun getListData() {
        if (mListPresenter == null) {
            getControPresenter()
        }

        when (mGroupType) {
            GROUP_TYPE_MINE -> mListPresenter?.getMyGroupList()
            GROUP_TYPE_DISCOVER -> mListPresenter?.getDiscoverGroupList()
            GROUP_TYPE_HOT -> {
                // Nearby needs location permission. Without it no request is made, so the refresh
                // is finished here and the location prompt is shown.
                if ("nearby" == mHotTag) {
                    if (LocationService.getInstance().checkLocationPermission(activity as BaseActivity)) {
                        mListPresenter?.getNearbyGroupList()
                    } else {
                        // 无定位权限
                        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                        setEmptyView()
                    }
                } else {
                    mHotTag?.let { mListPresenter?.getTagGroupList(it) }
                }
            }
        }
    }

    /**
     * Only the empty layout's visibility changes; the refresh layout's visibility is left
     * untouched.
     */
    fun switchView(isList: Boolean) {
        val rv = getRv()
        if (isList) {
            rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.GONE
        } else {
            rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.VISIBLE
        }
    }

    /**
     * MINE shows its own empty text. A nearby tab without permission shows a prompt with a
     * settings action and the LBS loading animation, and every other case uses the generic text.
     */
    fun setEmptyView() {
        val rv = getRv()
        if (mGroupType == GROUP_TYPE_MINE) {
            rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_group)
        } else {
            if ("nearby" == mHotTag && !LocationService.getInstance().checkLocationPermission(activity as BaseActivity)) {
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_require_location_nearby, R.string.tip_action_setting, AnimationUtil.LOADING_LBS_ANIM)
                switchView(false)
                return
            }
            rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_txt)
        }
        switchView(false)
    }

    /**
     * If the refresh layout is GONE, it is shown again, the empty view is hidden and the data is
     * reloaded. Otherwise only the adapter's refreshLocation runs on the existing rows.
     */
    override fun callback(event: String?, `object`: Any?) {
        if (event == "event_refresh_location") {
            if (getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view).visibility == View.GONE) {
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view).visibility = View.VISIBLE
                getRv().findViewById<EmptyView>(R.id.group_empty_layout).visibility = View.GONE
                getListData()
            } else {
                mAdapter?.refreshLocation()
            }
        }
    }

    /**
     * Taps are resolved in order. A group_type of 1000 opens CreateGroupActivity, and a tap on the
     * room already shown in floating mode zooms that room back instead of reopening it. Any other
     * tap opens GroupCoverActivity with the group id, plus a JoinFromInfoModel(6) under
     * "join_from" for Discover.
     */
    override fun onItemClick(position: Int, data: Any?) {
        super<ItemClickViewListener>.onItemClick(position, data)
        if (data != null) {
            mGroupInfo = data as GroupInfoModel
            if (mGroupInfo.group_type.toInt() == 1000) {
                activity.startActivity<CreateGroupActivity>()
                return
            }

            // 如果是浮动且本房间，则缩回房间直接进入
            if (FloatViewManager.getInstance().isFloatingMode) {
                if (FloatViewManager.getInstance().isSameRoom(mGroupInfo.group_id)) {
                    FloatViewManager.getInstance().zoomOutActivity()
                    return
                }
            }

            if (mGroupType == GROUP_TYPE_DISCOVER) {
                activity.startActivity<GroupCoverActivity>("group" to mGroupInfo.group_id, "join_from" to JoinFromInfoModel(6))
            } else {
                activity.startActivity<GroupCoverActivity>("group" to mGroupInfo.group_id)
            }
        }
    }
}
