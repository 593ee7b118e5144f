/*
 * Shows a user's stories in a two-column staggered grid inside a tab and opens the browse screen
 * for a tapped story. setViews builds the backing list and adapter. After that, bind passes lists
 * that arrive under the "profile_list" key to the adapter, and onItemClick turns a StoryInfo into
 * launch extras. The presenter is created on first request and then reused. The adapter and list
 * only exist once initView has run with a non-null context.
 */
package com.lorvelix.bigbang.ui.controller.ugc

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.itemdecoration.StaggeredItemDecoration
import com.lorvelix.bigbang.ui.adapter.UGCListAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.StoryPresenter
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.bigbang.utils.RecyclerViewUtil

import org.jetbrains.anko.startActivity

class UGCProfileController(var activity: Activity, var tab: Int): BaseTabViewController(activity), IRecyclerListener, ItemClickViewListener {

    /**
     * The adapter shares this backing list. It is lateinit, so reading it before initView has run
     * with a non-null context throws.
     */
    lateinit var mStoryData: MutableList<StoryInfo>
    var mStoryAdapter: UGCListAdapter? = null
    var mStoryPresenter: StoryPresenter? = null
    var mAccountInfo: AccountInfo? = null
    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_story_controller
    }

    /**
     * Creates the StoryPresenter on the first call and returns the same instance afterwards. The
     * unchecked cast widens it to the generic presenter type the base class expects.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if(mStoryPresenter == null) {
            mStoryPresenter = StoryPresenter(activity)
        }
        return mStoryPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(candoId: String?, s: IBaseModel?, data: MutableList<Any>?) {
        super.bind(candoId, s, data)
        // Only the "profile_list" key is handled; other keys are seen by the base class alone. A
        // null list leaves the adapter's current content in place.
        when(candoId) {
            "profile_list" -> {
                data?.let {
                    mStoryAdapter?.refreshData(data as MutableList<StoryInfo>)
                }
            }
        }
    }

    /**
     * The grid is built before the account is read from CommonCache, so it exists even when no
     * account is cached and mAccountInfo stays null.
     */
    override fun setViews() {
        initView()
        mAccountInfo = CommonCache.getInstance().accountInfo
    }

    fun initView() {
        context?.let {
            mStoryData = mutableListOf()
            mStoryAdapter = UGCListAdapter(it, 100, mStoryData, this)
            RecyclerViewUtil.initStaggeredGrid(rv.findViewById(R.id.story_recycler_view), mStoryAdapter, 2)
            rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.addItemDecoration(StaggeredItemDecoration())
            initListener()
        }
    }

    private fun initListener() {
        rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.layoutManager
            }
        })
    }

    /**
     * Treats every non-null item as a StoryInfo. Its ids and type reach UGCBroseActivity as extras
     * under the five keys below, and nothing is launched without a context.
     */
    override fun onItemClick(position: Int, t: Any?) {
        super.onItemClick(position, t)
        t?.let {
            val item = it as StoryInfo
            context?.let {
                it.startActivity<UGCBroseActivity>(
                        "story_id" to item.storyId,
                        "uid" to item.uid,
                        "group_id" to item.groupId,
                        "union_id" to item.unionId,
                        "story_type" to item.storyType
                )
            }
        }
    }

    override fun refreshDataBack() {
        super.refreshDataBack()
    }

    override fun moreDataBack() {
        super.moreDataBack()
    }

    fun getStoryData() {

    }

    /**
     * Reloads only when the tab becomes visible and the base class reports its data as expired.
     * Hiding the tab does nothing.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser) {
            if(isExpire()) {
                getStoryData()
            }
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
    }

    override fun onItemClick(position: Int, t: Any?, clickView: View?) {
        super.onItemClick(position, t, clickView)
    }

    override fun onItemLongClick(position: Int, t: Any?, clickView: View?) {
        super.onItemLongClick(position, t, clickView)
    }
}
