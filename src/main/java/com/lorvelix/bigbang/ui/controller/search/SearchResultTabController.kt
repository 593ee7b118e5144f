/*
 * Shows one tab of search results in a swipe-refresh list, using the tab index to pick an API path
 * and result model class. setViews must run first: it sets type, which is lateinit, then builds
 * the adapter over the shared mData list. A refresh calls searchResult, which asks the presenter
 * for data. bind then takes each tagged result and flattens it into mData. Group rows store their
 * list positions in the adapter's groupMap, so later per-group IM status results can update the
 * right row.
 */
package com.lorvelix.bigbang.ui.controller.search

import android.app.Activity
import android.graphics.Color

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.im.model.SeparateType
import com.lorvelix.bigbang.im.model.TopicInfo
import com.lorvelix.bigbang.ui.activity.search.SearchActivity
import com.lorvelix.bigbang.ui.adapter.SearchResultAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.SearchListModel
import com.lorvelix.bigbang.ui.model.SearchRoomModel
import com.lorvelix.bigbang.ui.model.SearchTopicModel
import com.lorvelix.bigbang.ui.model.SearchUnionModel
import com.lorvelix.bigbang.ui.model.SearchUserModel
import com.lorvelix.bigbang.ui.presenter.SearchPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import kotlinx.android.synthetic.main.layout_circle_discover.view.*

import java.util.ArrayList

class SearchResultTabController(var activity: Activity, var tab :Int): BaseTabViewController(activity), IRecyclerListener {

    var searchPresenter : SearchPresenter?=null
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place rather
     * than replaced.
     */
    var mData :MutableList<IBaseModel> = ArrayList()
    /**
     * Null until the tab is first shown inside a SearchActivity, and while it is null a
     * pull-to-refresh does nothing.
     */
    var key :String?=null
    /**
     * Only tab values 0 to 3 assign this, so for any other tab, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type :String
    var classType :Any?=null
    var mAdapter: SearchResultAdapter?=null

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_circle_discover
    }

    /**
     * The presenter is created on first call and reused after that, so searchPresenter stays null
     * until this runs.
     */
    override fun getControPresenter() :IPresenter<IBaseView<IBaseModel>>{
        if(searchPresenter==null){
            searchPresenter = SearchPresenter(activity)
        }
        return searchPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {

        when(tag){
            "type_search" ->{
                rv!!.circle_swipe_view.finishRefresh()
                // Positions in groupMap are indexes into mData, so both must be cleared together
                // or old ids would point at new rows.
                mAdapter?.groupMap?.clear()
                mData.clear()
                loadData(data)
                mAdapter?.loadEnd(key)
            }

            "type_search_more" ->{
                rv?.circle_swipe_view?.finishLoadMore(0)
                // If 20 rows are loaded and the page adds 20, the adapter is told about the range
                // from 20 to 40.
                val lastPos = mData.size
                loadData(data)
                mAdapter?.loadMore(lastPos,mData.size)
            }

            "type_search_group_im" ->{
                if(data != null && data is GroupIMModel){
                    mAdapter?.changeStatus(data)
                }
            }
        }
    }

    /**
     * Searches again only when the activity's key differs from the last one used, so returning to
     * a tab with an unchanged key keeps its results.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser && activity is SearchActivity){
            val searchActivity = activity as SearchActivity
            if(key != searchActivity.searchKey){
                key = searchActivity.searchKey
                key?.let {
                    rv?.circle_swipe_view?.autoRefresh()
                }
            }
        }
    }

    /**
     * Only appends to mData, so each caller decides whether to clear it first. Each group's stored
     * position is mData.size just before that group is added.
     */
    fun loadData(data: IBaseModel?){
        if(data is SearchTopicModel){
            val model = data as SearchTopicModel
            model.tag_list?.let {
                it.forEach {
                    mData.add(TopicInfo(it))
                }
            }
        }else if(data is SearchRoomModel){
            val model = data as SearchRoomModel
            model.group_list?.let {
                it.forEach{
                    // remember the list position of each group so its IM status can be updated later
                    mAdapter?.groupMap?.set(it?.group_id,mData.size)
                    mData.add(it)
                    searchPresenter?.getGroupIM(it?.group_id)
                }
            }
        }else if(data is SearchUserModel){
            val model = data as SearchUserModel
            model.user_list?.let {
                mData.addAll(it)
            }
        }else if(data is SearchUnionModel){
            val model = data as SearchUnionModel
            model.union_list?.let {
                mData.addAll(it)
            }
        }else if(data is SearchListModel){
            val model = data as SearchListModel
            model.group_list?.let {
                // A section gets its header row only when it has items. With 2 groups and 3 users,
                // the rows are header, g, g, header, u, u, u, so the groups sit at positions 1 and
                // 2.
                if(it.size > 0){
                    mData.add(SeparateType(1))
                    it.forEach {
                        mAdapter?.groupMap?.set(it?.group_id,mData.size)
                        mData.add(it)
                        searchPresenter?.getGroupIM(it?.group_id)
                        SearchRecentController.recordGroupHistory(it)
                    }
                }
            }
            model.user_list?.let {
                if(it.size > 0){
                    mData.add(SeparateType(2))
                    mData.addAll(it)
                    it.forEach {
                        SearchRecentController.recordUserHistory(it)
                    }
                }
            }
            model.union_list
            model.tag_list?.let {
                if(it.size > 0){
                    mData.add(SeparateType(4))
                    it.forEach {
                        mData.add(TopicInfo(it))
                    }
                }
            }
        }
    }

    override fun setViews() {
        initSearchType()
        // Must come after initSearchType and before initListener, because the listeners use
        // mAdapter and type.
        mAdapter = SearchResultAdapter(context, mData)
        RecyclerViewUtil.init(context,rv?.circle_recycler_view,mAdapter)
        rv!!.circle_recycler_view.setBackgroundColor(Color.WHITE)
        initListener()
    }

    fun searchResult(key : String){
        mAdapter?.loadStart()
        // classType is null if initSearchType matched no tab, and the cast passes that null on.
        searchPresenter?.getSearchData(type,key,classType as Class<Any>)
    }

    private fun initListener() {
        rv?.circle_swipe_view?.setOnLoadMoreListener {
            moreDataBack()
        }
        rv?.circle_swipe_view?.setHeaderMaxDragRate(2.0f)
        rv?.circle_swipe_view?.setOnRefreshListener {
            key?.let {
                searchResult(it)
            }
        }
    }

    override fun refreshDataBack() {
        // Runs the interface's own refreshDataBack first, then redraws every row.
        super<IRecyclerListener>.refreshDataBack()
        mAdapter?.notifyDataSetChanged()
    }

    override fun moreDataBack() {
        // the combined "all" tab has no paging
        if(type == "api/search/all"){
            // Ends the load-more spinner at once, since this tab never requests another page.
            rv!!.circle_swipe_view.finishLoadMore(0)
            return
        }
        // The offset is the number of rows already loaded and the page size is 20. After 40 users,
        // the next request starts at 40.
        val lastPos = mData.size;
        key?.let {
            searchPresenter?.getSearchMoreData(type,it,lastPos,20,classType as Class<Any>)
        }
    }

    private fun initSearchType() {
        // Each tab index pairs an endpoint path with the model class its response is parsed into,
        // and loadData branches on that class.
        when(tab){
            0 ->{
                type = "api/search/all"
                classType = SearchListModel::class.java
            }
            1 ->{
                type = "api/search/group"
                classType = SearchRoomModel::class.java
            }
            2 ->{
                type = "api/search/user"
                classType = SearchUserModel::class.java
            }
            3 ->{
                type = "api/search/tag"
                classType = SearchTopicModel::class.java
            }
        }
    }
}
