/*
 * Runs a tab with a two-column staggered list of image URL strings, pull-to-refresh and load-more.
 * initView sets up the adapter on data, the grid, the item decoration and the listeners; setViews
 * does nothing. A refresh only redraws the current data. When scrolling stops with the last item
 * fully visible, moreDataBack appends fixed URLs to data and notifies just the inserted range.
 * data is shared by the adapter and the append code, so every change to it must be followed by a
 * matching adapter notification.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.itemdecoration.SimpleStaggeredDecoration
import com.lorvelix.bigbang.ui.adapter.GroupSpaceAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.presenter.GroupContentPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GroupSpaceTabController(var mActivity: FragmentActivity) : BaseTabViewController(mActivity), IRecyclerListener {

    var mAdapter: GroupSpaceAdapter? = null
    /**
     * The adapter reads this list, and it only grows, through moreDataBack.
     */
    var data: MutableList<String> = ArrayList()

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }

    override fun setViews() {
    }

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        // This is an unchecked cast to the generic presenter type that the base controller
        // expects.
        return GroupContentPresenter() as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    /**
     * When the tab becomes visible and isExpire returns true, this only writes a log line and does
     * not reload.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isExpire()) {
            com.lorvelix.log.CommonLogger.d("My_Log  visible  ${this::class.java.name}")
        }
    }

    private fun initView() {
        context?.apply {
            mAdapter = GroupSpaceAdapter(this, data)
            RecyclerViewUtil.initStaggeredGrid(rv.findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter, 2)
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addItemDecoration(SimpleStaggeredDecoration())
            //添加下拉刷新事件
            initListener()
        }
    }

    private fun initListener() {
        rv.apply {
            findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.apply {
                // A pull-to-refresh calls refreshDataBack directly, which rebinds the existing
                // items without changing data.
                setOnRefreshListener {
                    refreshDataBack()
                }
            }
            findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = findViewById<RecyclerView>(R.id.group_list_recycler_view)?.layoutManager
                    if (layoutManager != null) {
                        // The cast throws ClassCastException if the recycler view has any layout
                        // manager other than a staggered grid.
                        val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // There is one slot per column. Each slot receives that column's last
                            // fully visible position, or -1 when the column shows none.
                            val last = IntArray(staggeredGridLayoutManager.spanCount)
                            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(last)
                            last.forEach {
                                val lastItem = it
                                // With 9 items the target is 8, so if the columns report 7 and 8,
                                // more data loads once. The return stops a second match from
                                // loading twice. With empty data the target is -1, which is the
                                // same value an empty column reports.
                                if (lastItem == data.size - 1) {
                                    moreDataBack()
                                    return
                                }
                            }
                            return
                        } else {
                            return
                        }
                    }
                }
            })
        }
    }

    /**
     * 刷新成功
     */
    override fun refreshDataBack() {
        super.refreshDataBack()
        // This rebinds every item, because a refresh gives no narrower range of changes.
        mAdapter?.notifyDataSetChanged()

    }

    /**
     * 加载更多成功
     */
    override fun moreDataBack() {
        // The base callback runs before anything is appended to data.
        super.moreDataBack()

        // The old size is kept so that only the new entries are announced. For example, growing
        // from 9 to 18 items notifies 9 items inserted at position 9.
        val firstItem = data.size
        data.add("https://cdn.example/avatar/1000019/f2581d31232cff8badfe1d50835d4a97.jpg")
        data.add("https://cdn.example/common/d7cd135c938fb27b39ca008eccf888aa.png")
        data.add("https://cdn.example/common/ea28873215aa4280b142b846ea35d9db.png")
        data.add("https://cdn.example/common/29e9cccf39935cb079e5373164245a58.png")
        data.add("https://cdn.example/common/9c3d024bf487ab5e2b947253d5658bcb.png")

        data.add("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=4206348751,4177014175&fm=27&gp=0.jpg")
        data.add("https://cdn.example/avatar/1000017/ee8f4c4a7c7783dcfb1823748967268f.jpg")
        data.add("https://cdn.example/avatar/1000017/608fee4840007c956d9b30dafe541725.png")
        data.add("https://cdn.example/avatar/1000017/05ff9e913cd89f0b36c1ec184bd2a471.jpg")
        mAdapter?.notifyItemRangeInserted(firstItem, data.size - firstItem)
    }
}
