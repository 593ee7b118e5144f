/*
 * Drives the circle tab of the discover screen. It inflates layout_circle_discover, fills a
 * staggered grid with a fixed list of image addresses, and wires a SmartRefreshLayout so that
 * pull-down and pull-up gestures call refreshDataBack and moreDataBack. moreDataBack appends to
 * data and reports the new range to mAdapter, which was built from that list. setViews must run
 * before either gesture arrives, because both callbacks reach mAdapter only through null-safe
 * calls. Every call to getControPresenter builds a new CircleContentPresenter instead of reusing
 * one.
 */
package com.lorvelix.bigbang.ui.controller.discover

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.adapter.CircleContentAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.presenter.CircleContentPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.log.CommonLogger
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import androidx.recyclerview.widget.RecyclerView

/**
 * 圈子模块
 */
class CircleTabController(activity: FragmentActivity):BaseTabViewController(activity),IRecyclerListener {


    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_circle_discover
    }

    var activity:FragmentActivity

    /**
     * Stores the constructor argument in the declared activity property, which has no initializer
     * of its own.
     */
    init {
        this.activity=activity
    }

    var mAdapter:CircleContentAdapter?=null

    /**
     * List passed to CircleContentAdapter; setViews adds twenty addresses each time it runs, and
     * each moreDataBack call adds four more.
     */
    var data= mutableListOf<String>()

    /**
     * Returns a new presenter on every call, so state kept in an earlier instance is not shared
     * with later callers.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        return CircleContentPresenter() as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Only logs when the tab becomes visible; nothing is loaded or released when visibility
     * changes.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser){
            CommonLogger.d("My_Log  visible  ${javaClass.name}")
        }
    }

    /**
     * Left empty because this tab's content comes from the fixed list built in setViews, not from
     * presenter results.
     */
    override fun bind(title: String?, model: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun setViews() {
        data.add("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=4206348751,4177014175&fm=27&gp=0.jpg")
        data.add("http://img1.imgtn.bdimg.com/it/u=903828861,770232148&fm=26&gp=0.jpg")
        data.add("http://img5.imgtn.bdimg.com/it/u=1618241132,3030997987&fm=26&gp=0.jpg")
        data.add("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=4129831234,918739998&fm=15&gp=0.jpg")
        data.add("https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=1954779667,1686154987&fm=26&gp=0.jpg")
        data.add("http://img3.imgtn.bdimg.com/it/u=3438125517,1397823112&fm=26&gp=0.jpg")
        data.add("http://img3.imgtn.bdimg.com/it/u=1588217913,2507952642&fm=26&gp=0.jpg")
        data.add("http://img4.imgtn.bdimg.com/it/u=845585945,3776294043&fm=26&gp=0.jpg")
        data.add("http://img1.imgtn.bdimg.com/it/u=903828861,770232148&fm=26&gp=0.jpg")
        data.add("http://img2.imgtn.bdimg.com/it/u=188931692,3839753862&fm=26&gp=0.jpg")
        data.add("http://img3.imgtn.bdimg.com/it/u=2331789276,3621722695&fm=26&gp=0.jpg")
        data.add("http://img5.imgtn.bdimg.com/it/u=2782131456,1951286949&fm=26&gp=0.jpg")
        data.add("http://img3.imgtn.bdimg.com/it/u=1588217913,2507952642&fm=26&gp=0.jpg")
        data.add("http://img1.imgtn.bdimg.com/it/u=551180330,2986440005&fm=26&gp=0.jpg")
        data.add("http://img2.imgtn.bdimg.com/it/u=4114309668,3085224840&fm=26&gp=0.jpg")
        data.add("http://img2.imgtn.bdimg.com/it/u=854989510,701436208&fm=26&gp=0.jpg")
        data.add("http://img4.imgtn.bdimg.com/it/u=845585945,3776294043&fm=26&gp=0.jpg")
        data.add("http://img2.imgtn.bdimg.com/it/u=188931692,3839753862&fm=26&gp=0.jpg")
        data.add("http://img0.imgtn.bdimg.com/it/u=502564692,2624240004&fm=26&gp=0.jpg")
        data.add("http://img5.imgtn.bdimg.com/it/u=182202318,3328349195&fm=11&gp=0.jpg")
        // The adapter is created only after the list is filled, so the first layout pass already
        // sees all twenty entries.
        mAdapter= CircleContentAdapter(context, data)

        RecyclerViewUtil.initStaggeredGrid(getRv()?.findViewById<RecyclerView>(R.id.circle_recycler_view), mAdapter, 1)
        // Listeners are attached after the adapter exists, so the first refresh or load-more
        // gesture has an adapter to notify.
        initListener()
    }

    private fun initListener() {
        getRv()?.apply {
             findViewById<SmartRefreshLayout>(R.id.circle_swipe_view)?.apply {
                // One listener handles both gestures; each callback closes its indicator first and
                // then updates the list.
                setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                          // Closing the footer before appending means it hides at once instead of
                          // waiting for the new items.
                          refreshLayout.finishLoadMore()
                           moreDataBack()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                         refreshLayout.finishRefresh()
                         refreshDataBack()
                    }
                })

            }
        }

    }


    /**
     * Re-binds every item without changing data, so a pull-down refresh redraws the same cards.
     */
    override fun refreshDataBack() {
        super.refreshDataBack()
        mAdapter?.notifyDataSetChanged()
    }


    override fun moreDataBack() {
        super.moreDataBack()
        // Worked example: after setViews, temp is 20 and four entries are added, so
        // notifyItemRangeInserted(20, 4) announces only positions 20 to 23 and the existing cards
        // stay in place.
        var temp=data.size
        data.add("http://img0.imgtn.bdimg.com/it/u=502564692,2624240004&fm=26&gp=0.jpg")
        data.add("http://img5.imgtn.bdimg.com/it/u=182202318,3328349195&fm=11&gp=0.jpg")
        data.add("http://img0.imgtn.bdimg.com/it/u=502564692,2624240004&fm=26&gp=0.jpg")
        data.add("http://img5.imgtn.bdimg.com/it/u=182202318,3328349195&fm=11&gp=0.jpg")
        mAdapter?.notifyItemRangeInserted(temp,data.size-temp)
    }


}
