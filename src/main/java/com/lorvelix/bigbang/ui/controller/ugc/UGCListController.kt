/*
 * Shows a two-column staggered list of stories of one kind: home, group, profile, liked or
 * home-follow, as chosen by the type given to the constructor. setViews builds a UGCListAdapter
 * over mStoryData, sets up pull-to-refresh and a scroll listener that asks for more items near the
 * end, and registers for two EventDispatcher events. Requests go out through getStoryList to
 * StoryPresenter, and results come back into bind under an action string, which replaces or
 * appends adapter data and shows or hides the empty layout. Home lists choose replace or append by
 * mRefreshType, and the other kinds choose by whether mStoryData is empty, so refresh paths clear
 * it first.
 */
package com.lorvelix.bigbang.ui.controller.ugc

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.itemdecoration.StaggeredItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.UGCListAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.presenter.StoryPresenter
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.log.CommonLogger
import kotlinx.android.synthetic.main.layout_group_list.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class UGCListController : BaseTabViewController, IRecyclerListener, ItemClickViewListener, EventDispatcher.ObserverListener {
    companion object {
        /**
         * List-kind codes, chosen in the constructor and also sent as the Int payload of the
         * "event_refresh_ugc_list" event.
         */
        const val STORY_TYPE_HOME = 100
        const val STORY_TYPE_GROUP = 101
        const val STORY_TYPE_PROFILE = 102
        const val STORY_TYPE_LIKE = 103
        const val STORY_TYPE_HOME_FOLLOW = 104
        /**
         * REFRESH_TOP makes the next home result replace the list, and REFRESH_BOTTOM makes it
         * append; only home lists read these.
         */
        const val REFRESH_TOP = 1
        const val REFRESH_BOTTOM = 0
    }

    /**
     * Handed to the adapter. Its size picks replace or append for non-home lists, and its last
     * storyId is the paging cursor.
     */
    var mStoryData: MutableList<StoryInfo> = mutableListOf()
    private var mStoryPresenter: StoryPresenter? = null
    /**
     * Defaults to STORY_TYPE_HOME; the constructor always overwrites it.
     */
    var mStoryType = 100
    /**
     * Group or user id for group and profile requests; the profile empty message is set only when
     * this equals the logged-in uid.
     */
    var mID: String?
    var mAdapter: UGCListAdapter? = null
    /**
     * Offset used only by the liked list; set to mStoryData.size after a non-empty load and reset
     * to 0 by a like refresh event.
     */
    var mStartPosition = 0
    /**
     * Starts at REFRESH_TOP, so the first home result replaces the list rather than appending.
     */
    var mRefreshType = 1
    var activity: FragmentActivity

    constructor(act: FragmentActivity, type: Int, id: String? = null) : super(act) {
        activity = act
        mStoryType = type
        mID = id
    }

    override fun onCreateLayoutId(): Int? = R.layout.layout_group_list

    /**
     * Creates the presenter once and reuses it. getStoryList calls it through a safe call, so
     * requests made before this has run do nothing.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mStoryPresenter == null) {
            mStoryPresenter = StoryPresenter(activity)
        }
        return mStoryPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Receives presenter results keyed by action; listData is cast to StoryInfo items without a
     * check.
     */
    override fun bind(action: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (action) {
            "home_list" -> {
                rv.group_list_refresh_view?.finishRefresh()
                listData?.let {
                    if (mRefreshType == REFRESH_TOP) {
                        mAdapter?.refreshData(it as MutableList<StoryInfo>)
                    } else {
                        mAdapter?.appendData(it as MutableList<StoryInfo>)
                    }
                    // The empty view appears only when a top refresh returns nothing; an empty
                    // bottom page keeps the current list on screen.
                    if (it.size == 0 && mRefreshType == REFRESH_TOP) {
                        rv.group_empty_layout?.setEmptyContent(R.string.tip_empty_txt)
                        switchView(false)
                    } else {
                        switchView(true)
                    }
                }
            }
            "home_follow_list", "profile_list", "group_list", "like_list" -> {
                rv.group_list_refresh_view?.finishRefresh()
                listData?.let {
                    // An empty mStoryData marks a fresh load, because refreshDataBack and callback
                    // clear it before requesting, so the result replaces; otherwise it is a next
                    // page.
                    if (mStoryData.size == 0) {
                        mAdapter?.refreshData(it as MutableList<StoryInfo>)
                    } else {
                        mAdapter?.appendData(it as MutableList<StoryInfo>)
                    }
                    // For another user's empty profile, no message is set, but the empty layout is
                    // still made visible.
                    if (it.size == 0 && mStoryData.size == 0) {
                        if (action == "home_follow_list") {
                            rv.group_empty_layout?.setEmptyContent(R.string.tip_empty_txt)
                        } else if (action == "profile_list") {
                            if (CommonCache.getInstance().accountInfo?.uid == mID) {
                                rv.group_empty_layout?.setTopEmpthContent(R.string.txt_story_empty)
                            }
                        } else if (action == "like_list") {
                            rv.group_empty_layout?.setTopEmpthContent(R.string.txt_story_like_empty)
                        } else if (action == "group_list") {
                            rv.group_empty_layout?.setEmptyContent(R.string.tip_empty_txt)
                        }
                        switchView(false)
                    } else {
                        // Records the item count as the next offset, which getStoryList uses for
                        // the liked list.
                        mStartPosition = mStoryData.size
                        switchView(true)
                    }
                }
            }
            "error" -> {
                // A failed request only stops the refresh animation; the data and the empty view
                // stay as they were.
                rv.group_list_refresh_view?.finishRefresh()
            }
            "like_story" -> {
                data?.let {
                    it as StoryInfo
                    UGCBrowsePresenter.goodStory(it.storyId)
                }
            }
            else -> {}
        }
    }

    /**
     * Reloads only when the tab becomes visible and isExpire reports true.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isExpire()) {
            getStoryList()
        }
    }

    override fun setViews() {
        initView()
    }

    private fun initView() {
        context?.let {
            mAdapter = UGCListAdapter(it, mStoryType, mStoryData, this)
            // Two spans, which is also the length of the positions array read by the scroll
            // listener.
            RecyclerViewUtil.initStaggeredGrid(rv.group_list_recycler_view, mAdapter, 2)
            rv.group_list_recycler_view?.addItemDecoration(StaggeredItemDecoration())
            initListener()
            EventDispatcher.getInstance().observer("event_refresh_ugc_list", activity, this)
            EventDispatcher.getInstance().observer("event_comment_update", activity, this)
        }
    }

    private fun initListener() {
        rv.apply {
            //个人主页和点赞列表不需要下拉刷新
            if (mStoryType == STORY_TYPE_PROFILE || mStoryType == STORY_TYPE_LIKE) {
                (group_list_refresh_view?.layoutParams as FrameLayout.LayoutParams).topMargin = dip(-12)
                group_list_refresh_view?.setEnableRefresh(false)
            } else {
                group_list_refresh_view?.setEnableRefresh(true)
                group_list_refresh_view?.setOnRefreshListener {
                    refreshDataBack()
                }
            }
            // The refresh view's own load-more is off; paging comes from the scroll listener
            // below.
            group_list_refresh_view?.setEnableLoadMore(false)
            //监听列表滑动到底部
            group_list_recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = group_list_recycler_view?.layoutManager
                    layoutManager?.run {
                        layoutManager as StaggeredGridLayoutManager
                        // Checks only when scrolling stops, so a fling triggers at most one check
                        // when it ends.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val positions = IntArray(layoutManager.spanCount)
                            layoutManager.findLastCompletelyVisibleItemPositions(positions)
                            for (position in positions) {
                                // Example: with 20 items the threshold is position > 16, so a
                                // fully visible item 17, 18 or 19 loads more. Fewer than 20 items
                                // never pages, and return stops after the first match so one
                                // request is sent.
                                if (mStoryData.size >= 20 && position > mStoryData.size - 4) {
                                    moreDataBack()
                                    return
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun getStoryList() {
        when (mStoryType) {
            STORY_TYPE_HOME -> mStoryPresenter?.getHomeStory(mRefreshType)
            // Group, profile and follow lists page by the last loaded storyId, or by "" when the
            // list is empty, which requests the first page.
            STORY_TYPE_GROUP -> mStoryPresenter?.getGroupStory(mID, mStoryData.takeIf { it.size != 0 }?.run { mStoryData[size - 1].storyId }
                    ?: "")
            STORY_TYPE_PROFILE -> mStoryPresenter?.getUserStory(mID, mStoryData.takeIf { it.size != 0 }?.run { mStoryData[size - 1].storyId }
                    ?: "")
            STORY_TYPE_LIKE -> mStoryPresenter?.getLikeStory(mStartPosition)
            STORY_TYPE_HOME_FOLLOW -> mStoryPresenter?.getHomeFollowStory(mStoryData.takeIf { it.size != 0 }?.run { mStoryData[size - 1].storyId }
                    ?: "")
        }
    }

    /**
     * Home switches to replace mode, while follow and group lists are cleared so bind replaces.
     * Profile and liked lists are left alone here, since their pull-to-refresh is disabled.
     */
    override fun refreshDataBack() {
        super.refreshDataBack()
        if (mStoryType == STORY_TYPE_HOME) {
            mRefreshType = REFRESH_TOP
        } else if (mStoryType == STORY_TYPE_HOME_FOLLOW || mStoryType == STORY_TYPE_GROUP) {
            mStoryData.clear()
        }
        getStoryList()
    }

    /**
     * Home switches to append mode; other kinds append because mStoryData is still non-empty.
     */
    override fun moreDataBack() {
        super.moreDataBack()
        if (mStoryType == STORY_TYPE_HOME) {
            mRefreshType = REFRESH_BOTTOM
        }
        getStoryList()
    }

    private fun switchView(isList: Boolean) {
        if (isList) {
            rv.group_empty_layout?.visibility = View.GONE
        } else {
            rv.group_empty_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * Ignores events with a null name or payload.
     */
    override fun callback(event: String?, data: Any?) {
        if (data == null || event == null) return
        when (event) {
            "event_refresh_ugc_list" -> {
                // The payload must be an Int list-kind code, and every observing list reloads
                // whichever code is sent.
                data as Int
                if (data == STORY_TYPE_HOME) {
                    mRefreshType = REFRESH_TOP
                } else if (data == STORY_TYPE_HOME_FOLLOW || data == STORY_TYPE_GROUP || data == STORY_TYPE_PROFILE) {
                    mStoryData.clear()
                } else if (data == STORY_TYPE_LIKE) {
                    // The liked list pages by offset, so its offset is reset along with the data.
                    mStoryData.clear()
                    mStartPosition = 0
                }
                getStoryList()
            }
            "event_comment_update" -> {
                data as SimpleCommonModel
                CommonLogger.d("My_Log  id = ${data.id}  ${data.good}")
                when (mStoryType) {
                    // Updates the like state of the matching item in place for every kind except
                    // the liked list.
                    STORY_TYPE_HOME, STORY_TYPE_HOME_FOLLOW, STORY_TYPE_GROUP, STORY_TYPE_PROFILE -> mAdapter?.refreshGoodData(data.id, data.good)
                    // In the liked list, an unlike (good == 0) removes the item instead.
                    STORY_TYPE_LIKE -> if (data.good == 0) mAdapter?.deleteOneData(data.id)
                    else -> {
                    }
                }
            }
            else -> {}
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
    }

    /**
     * Opens the story browser with the tapped story's ids and type; data is cast to StoryInfo
     * without a check.
     */
    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        data?.let {
            it as StoryInfo
            context?.startActivity<UGCBroseActivity>("story_id" to it.storyId,
                    "uid" to it.uid,
                    "group_id" to it.groupId,
                    "union_id" to it.unionId,
                    "story_type" to it.storyType)
        }
    }

    override fun onItemClick(position: Int, data: Any?, view: View?) {
        super.onItemClick(position, data, view)
        when (view?.id) {
            // A tap on the like area of an item is passed to the presenter with the full
            // StoryInfo.
            R.id.content_item_ll_like -> {
                data?.let {
                    it as StoryInfo
                    mStoryPresenter?.likeStory(it)
                }
            }
            else -> {

            }
        }

    }

    override fun onItemLongClick(position: Int, data: Any?, view: View?) {
        super.onItemLongClick(position, data, view)
    }
}
