/*
 * Shows the user's stories in a three-column grid inside a profile tab and opens the story browser
 * when one is tapped. setViews builds the adapter over an empty list, attaches it to the
 * RecyclerView, then reads the cached account. bind appends list data that arrives with the
 * command "profile_list" to the adapter. The presenter is created on first request and reused
 * after that.
 */
package com.lorvelix.bigbang.ui.controller.profile

import android.app.Activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.itemdecoration.StoryItemDecoration
import com.lorvelix.bigbang.ui.adapter.ProfileStoryAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.StoryPresenter
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.log.CommonLogger

import org.jetbrains.anko.startActivity

class StoryMineController(var activity : Activity, var tab:Int): BaseTabViewController(activity), IRecyclerListener, ItemClickViewListener {
    /**
     * Assigned only in initView, so reading it before setViews runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mStoryData: MutableList<StoryInfo>
    var mAccountInfo: AccountInfo? = null
    var mStoryPresenter: StoryPresenter? = null
    var mStoryAdapter: ProfileStoryAdapter? = null

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_story_controller
    }

    /**
     * Creates the presenter on the first call and returns the same instance on later calls.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mStoryPresenter == null){
            mStoryPresenter = StoryPresenter(activity)
        }
        // Unchecked cast of StoryPresenter to the base presenter type that the controller base
        // class expects.
        return mStoryPresenter as IPresenter<IBaseView<IBaseModel>>

    }

    override fun bind(cmd: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(cmd, data, listData)
        when(cmd) {
            "profile_list" -> {
                if (listData != null) {
                    // Unchecked cast: elements that are not StoryInfo only fail later, when the
                    // adapter reads them.
                    mStoryAdapter?.appendData(listData as MutableList<StoryInfo>)
                }
            }
        }
    }

    override fun setViews() {
        initView()
        mAccountInfo = CommonCache.getInstance().accountInfo
    }

    fun initView() {
        initListener()
        mStoryData = arrayListOf()
        mStoryAdapter = ProfileStoryAdapter(activity,mStoryData, tab, this)
        // Each lookup uses a safe call, so if story_recycler_view is missing from the layout, the
        // decoration, layout manager and adapter are all skipped without an error.
        rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.addItemDecoration(StoryItemDecoration())
        val layoutManager = GridLayoutManager(context, 3)
        rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.layoutManager = layoutManager
        rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.adapter = mStoryAdapter
        // View type 0 fills the whole row of 3 columns, and every other type takes one cell. So a
        // type-0 row followed by five stories lays out as one full row, then rows of 3 and 2.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if (mStoryAdapter?.getItemViewType(position) == 0)3 else 1
            }
        })
    }

    private fun initListener() {
        rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = rv.findViewById<RecyclerView>(R.id.story_recycler_view)?.layoutManager
                if (layoutManager != null) {
                    // The cast works because the grid layout manager set in initView is a subclass
                    // of LinearLayoutManager.
                    val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // For example, with 6 entries in mStoryData, the log fires when scrolling
                    // stops and index 5 is fully visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == mStoryData.size - 1) {
                        CommonLogger.d("My_Log , profile")
                    }
                }
            }
        })
    }

    fun getStoryData() {
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        // Reloads only when the tab becomes visible and the isExpire check from the base
        // controller passes.
        if (isVisibleToUser && isExpire()){
            getStoryData()
        }
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        if (data!=null){
            // Any data that is not a StoryInfo throws ClassCastException here.
            val item = data as StoryInfo
            // Passes the story's identifiers as intent extras. If context is null, nothing is
            // launched.
            context?.startActivity<UGCBroseActivity>("story_id" to  item.storyId,
                    "uid" to  item.uid,
                    "group_id" to  item.groupId,
                    "union_id" to  item.unionId,
                    "story_type" to  item.storyType)
        }
    }
}
