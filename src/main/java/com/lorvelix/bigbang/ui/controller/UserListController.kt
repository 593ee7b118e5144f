/*
 * Shows one tab of a user list (fans, friends or follows) in a RecyclerView inside a
 * SmartRefreshLayout, and handles taps on its rows. Pull-to-refresh, scrolling near the end and
 * fan-notice events call getListData, which asks ProfilePresenter for a page; for follows it may
 * read a local Realm cache first. Presenter results come back through bind, keyed by action name,
 * and end in updateList or in the follow-list paging branch. mType selects the list, mOffset says
 * whether a page replaces or extends the rows, and mLoadingMore keeps scroll paging from sending
 * overlapping requests.
 */
package com.lorvelix.bigbang.ui.controller

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.toDateLong
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.adapter.UserListAdapter
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.FollowModel
import com.lorvelix.bigbang.ui.model.FriendModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.showNumber
import com.lorvelix.bigbang.ui.view.EmptyView
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.pool.JobManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.realm.RealmObject
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class UserListController : BaseTabViewController, ItemClickViewListener {

    /**
     * List types numbered 0 to 3. LIST_TYPE_FOLLOWS tries the Realm cache first, while
     * LIST_TYPE_FOLLOWS_SERVER always asks the presenter.
     */
    companion object {
        const val LIST_TYPE_FANS = 0
        const val LIST_TYPE_FRIENDS = LIST_TYPE_FANS + 1
        const val LIST_TYPE_FOLLOWS = LIST_TYPE_FRIENDS + 1
        const val LIST_TYPE_FOLLOWS_SERVER = LIST_TYPE_FOLLOWS + 1
    }

    /**
     * Handed to UserListAdapter in setViews. It is cleared when a page is requested at offset 0,
     * it collects the full 20-row follow pages in bind, and its size is the offset for the next
     * scroll page.
     */
    var mUserList = mutableListOf<UserModel>()
    private var mProfilePresenter: ProfilePresenter? = null
    var mAdapter: UserListAdapter? = null
    var mType: Int = 0
    /**
     * Offset of the page last requested. 0 means the reply replaces the adapter's rows; any other
     * value means the reply is appended.
     */
    var mOffset: Int = 0
    private var mLoadingMore = false
    var activity: FragmentActivity //跳转用
    /**
     * Filled from CommonCache in setViews and from the first fan's follow time in bind. It is
     * copied into the adapter on each getListData call.
     */
    var mFanFirstCtimeLong: Long = 0  //粉丝列表最新一个Follow的时间戳
    private var redDotView: SlidingTabLayout? = null
    private var mIsVisibleToUser = false //当前tab是否有显示给用户
    /**
     * Row position of the last follow-button tap.
     */
    var mFollowPosition = -1

    constructor(activity: FragmentActivity) : super(activity) {
        this.activity = activity
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }


    /**
     * Creates the presenter once and returns the same instance on every later call. Until this
     * runs, every mProfilePresenter?. call in this class does nothing.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(activity)
        }
        return mProfilePresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(action: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(action, data, listData)
        // A page's reply or a failure lets the next scroll ask for a page again.
        if (action == "error" || action == "friend_list" || action == "fans_list" || action == "follow_list") mLoadingMore = false
        when (action) {
            "error" -> {
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
            }
            "friend_list" -> {
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                if (listData != null) {
                    // Each FriendModel becomes a UserModel whose account_info wraps an AccountInfo
                    // holding uid, nickname, gender, avatar and relation.
                    val list = (listData as MutableList<FriendModel>).mapTo(ArrayList<UserModel>()) { friend ->
                        UserModel().apply {
                            account_info = SimpleUserModel(AccountInfo().apply {
                                uid = friend.uid
                                nickname = friend.nickname
                                gender = friend.gender
                                avatar = friend.avatar
                                relation = friend.relation
                            })
                        }
                    }
                    updateList(list)
                }
            }

            "fans_list" -> {
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                if (listData != null) {
                    updateList(listData as MutableList<UserModel>)
                    if (listData.size > 0) {
                        // Fans arrive newest first, so the first item's follow ctime is the
                        // newest. It is saved on a JobManager job, so mFanFirstCtimeLong changes
                        // off this thread.
                        listData[0].apply {
                            follow_info?.ctime?.let {
                                JobManager.getInstance().submitRunnable {
                                    mFanFirstCtimeLong = it.toDateLong()
                                    CommonCache.getInstance().saveLongCache("fan_follow_info_ctime", it.toDateLong())
                                }
                            }
                        }
                    } else {
                        // An empty fan page stores the current time in seconds, so the cached key
                        // still gets a value.
                        JobManager.getInstance().submitRunnable {
                            CommonCache.getInstance().saveLongCache("fan_follow_info_ctime", System.currentTimeMillis() / 1000)
                        }
                    }

                }
                listData ?: let { //没有拿到fan_follow_info_ctime时，把当前时间作为fan_follow_info_ctime
                    JobManager.getInstance().submitRunnable {
                        CommonCache.getInstance().saveLongCache("fan_follow_info_ctime", System.currentTimeMillis() / 1000)
                    }
                }
            }

            "follow_list" -> {
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                listData?.apply {
                    // An empty first page shows the empty view. An empty later page falls through
                    // to the last branch, which appends nothing and shows the list.
                    if (listData.size ==0 && mOffset == 0) {
                        setEmptyView()
                    } else if (size == 20){ // 当返回20条关注数据的时候，需要加载更多的数据
                        // Full pages only build up in mUserList and ask for the next page at
                        // offset mUserList.size. For example, pages of 20, 20 and 7 rows request
                        // offsets 20 and then 40, and only the 7-row page reaches the adapter
                        // through appendData.
                        mUserList.addAll(listData as MutableList<UserModel>)
                        mOffset = mUserList.size
                        mProfilePresenter?.getFollowList(mOffset)
                    } else {
                        switchView(true)
                        mAdapter?.appendData(listData as MutableList<UserModel>)
                    }

                }
            }
        }
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        mIsVisibleToUser = isVisibleToUser
        // Reloads the current list when the tab becomes visible and isExpire() returns true or
        // unread fans are pending. changeListData starts this through the refresh control.
        if (isVisibleToUser && (isExpire() || ProfilePresenter.unReadCount > 0)) {
            changeListData(mType)
        }
    }

    override fun setViews() {
        context?.let {
            // A new-fan event reloads the list at once if the tab is visible: it resets the unread
            // count and sends "event_tab" with 2. Otherwise it puts the count on redDotView at
            // index 2 for later.
            registerEvent("event_notice_fan_new") {
                if (ProfilePresenter.unReadCount > 0) {
                    if (mIsVisibleToUser) {
                        ProfilePresenter.unReadCount = 0
                        send("event_tab", 2)
                        getListData(mType, 0)
                    } else {
                        redDotView?.showMsg(2, ProfilePresenter.unReadCount)
                    }

                }
            }
            // Reads the saved newest-fan time so the adapter gets it before any fan page has
            // loaded.
            mFanFirstCtimeLong = CommonCache.getInstance().getLongCache("fan_follow_info_ctime")
            rv.apply {
                val params = rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.layoutParams as FrameLayout.LayoutParams
                params.topMargin = it.dip(0)
                mAdapter = UserListAdapter(mUserList, this@UserListController)
                RecyclerViewUtil.init(it, rv.findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter!!)
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnRefreshListener { refreshLayout ->
                    if(mType == LIST_TYPE_FOLLOWS){
                        mType = LIST_TYPE_FOLLOWS_SERVER
                    }
                    getListData(mType, 0)
                }
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnLoadMoreListener { refreshLayout ->

                }
                rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Runs only when scrolling stops. It ends any load-more animation, then
                        // requests the next page when position 20 or later is visible.
                        // LIST_TYPE_FOLLOWS is excluded, and mLoadingMore stays true until bind
                        // gets a reply or an error.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                            if (lastVisibleItem >= 20 && mType != LIST_TYPE_FOLLOWS && !mLoadingMore) {
                                mLoadingMore = true
                                getListData(mType, mUserList.size)
                            }
                        }
                    }
                })
            }
        }

    }

    /**
     * The autoRefresh call is posted so it runs on the view's message queue. autoRefresh then
     * fires the refresh listener set in setViews, which calls getListData with offset 0.
     */
    fun changeListData(type: Int) {
        mType = type
        rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.post {
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.autoRefresh()
        }

    }

    /**
     * Passes the list type and the newest-fan time to the adapter before asking for data. Offset 0
     * also clears mUserList, so a fresh load starts from an empty collection.
     */
    internal fun getListData(type: Int, offset: Int) {
        mOffset = offset
        if (mOffset == 0) {
            mUserList.clear()
        }
        mAdapter?.mType = type
        mAdapter?.mFanFirstCtimeLong = mFanFirstCtimeLong
        when (type) {
            LIST_TYPE_FANS -> mProfilePresenter?.getFansList(offset)
            LIST_TYPE_FRIENDS -> mProfilePresenter?.getFriendList(offset)
            LIST_TYPE_FOLLOWS -> {
                // Follows first try the Realm cache asynchronously. The cache is used only while
                // the first cached row's time is less than 1440000 behind
                // System.currentTimeMillis(). For example, a gap of 1000000 uses the cache, while
                // a gap of 1500000 or an empty cache asks the presenter.
                RealmHelper.getInstance().queryAllAsync(FollowModel::class.java, object : RealmQueryCallBack {
                    override fun backList(list: List<RealmObject>) {
                        val data = list as List<FollowModel>
                        super.backList(data)
                        data.apply {
                            //本地缓存未过期时直接使用，否则从服务器获取
                            if (System.currentTimeMillis() - get(0).time < 1440000) {
                                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                                updateList(data.mapTo(ArrayList<UserModel>()) {
                                    UserModel(it.account)
                                })
                            } else {
                                mProfilePresenter?.getFollowList(offset)
                            }
                        }
                    }

                    override fun backEmpty() {
                        super.backEmpty()
                        mProfilePresenter?.getFollowList(offset)
                    }
                });
            }
            LIST_TYPE_FOLLOWS_SERVER  -> mProfilePresenter?.getFollowList(offset)
        }

    }

    /**
     * The choice between replace and append depends on mOffset as set by the latest getListData
     * call, not on the list itself. An empty list at offset 0 shows the empty view; any other
     * result hides it.
     */
    fun updateList(list: MutableList<UserModel>) {
        if (mOffset == 0) {
            mAdapter?.refreshData(list)
        } else {
            mAdapter?.appendData(list)
        }
        if (list.size <= 0 && mOffset == 0) {
            setEmptyView()
        } else {
            switchView(true)
        }
    }

    override fun onItemClick(position: Int, data: Any?, view: View?) {
        super.onItemClick(position, data, view)
        when (view?.id) {
            // The follow button acts on the row's relation. Relations "1" and "3" unfollow, "2"
            // and "0" follow, and any other value does nothing. On success the adapter updates
            // every matching uid with the relation returned by the server.
            R.id.user_item_fl_follow -> data?.let {
                mFollowPosition = position
                val model = data as SimpleUserModel
                when {
                    model.relation == "1" || model.relation == "3" -> FollowManager.getInstance().setModel(FollowInfoModel(model.uid))
                            .setFollowListener(object : FollowManager.FollowBackListener {
                                override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
                                    mAdapter?.updateFollowStatus(model.uid, data?.relation)
                                }

                                override fun followFailed() {
                                    super.followFailed()
                                }
                            })
                            .unFollow()
                    model.relation == "2" || model.relation == "0" -> FollowManager.getInstance().setSimpleAccount(model).setModel(FollowInfoModel(model.uid, 3))
                            .setFollowListener(object : FollowManager.FollowBackListener {
                                override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
                                    mAdapter?.updateFollowStatus(model.uid, data?.relation)
                                }

                                override fun followFailed() {
                                    super.followFailed()
                                }
                            })
                            .follow()
                }
            }

            // Tapping a row opens ProfileActivity with the user's uid passed under the "uid"
            // extra.
            R.id.user_item_layout -> data?.let {
                val model = data as SimpleUserModel
                activity.startActivity<ProfileActivity>("uid" to model.uid)
            }

        }

    }



    /**
     * Only toggles the empty layout's visibility; the RecyclerView's own visibility is never
     * changed.
     */
    private fun switchView(showList: Boolean) {
        rv.apply {
            if (showList) {
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.GONE
            } else {
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Clears the adapter's rows and picks the empty-state text from mType. Both follow types share
     * one message.
     */
    private fun setEmptyView() {
        rv.apply {
            mAdapter?.clearData()
            if (mType == LIST_TYPE_FANS) {
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_fans)
            } else if (mType == LIST_TYPE_FRIENDS) {
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_friends)
            } else if (mType == LIST_TYPE_FOLLOWS || mType == LIST_TYPE_FOLLOWS_SERVER){
                rv.findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_follows)
            }
        }
        switchView(false)
    }

    /**
     * Keeps the tab layout so later new-fan events can badge it, and shows any unread count
     * already pending at index 2.
     */
    fun loadCount(tlTop: SlidingTabLayout?) {
        this.redDotView = tlTop
        if (ProfilePresenter.unReadCount > 0) {
            redDotView?.showNumber(2, ProfilePresenter.unReadCount)
        }
    }

}
