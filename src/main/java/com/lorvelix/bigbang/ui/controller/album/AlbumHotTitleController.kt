/*
 * Shows a two-column grid of hot album subcategories under one parent category and routes taps
 * according to dialogType. setViews builds the adapter and grid, styles the list for the current
 * mode, then calls refreshDataBack. refreshDataBack asks AlbumPresenter for the titles. The result
 * arrives in bind under type "hot_title", which stops the refresh indicator, schedules the layout
 * animation and hands the list to the adapter. onItemClick then posts an event, opens a dialog or
 * starts AlbumHotSortActivity.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.itemdecoration.AlbumHotItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumHotSortActivity
import com.lorvelix.bigbang.ui.adapter.AlbumHotTitleAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.dialog.AlbumHotListDialog
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.network.core.HttpParamsBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.jetbrains.anko.startActivity

/**
 * mAlbumHotModel supplies the parent type_id for requests and is passed on to the dialog or
 * activity. dialogType selects between "home_hot_list", "album_dialog_list" and every other value,
 * including the empty default, which falls through to activity navigation.
 */
class AlbumHotTitleController(activity:FragmentActivity,viewGroup: ViewGroup,var mAlbumHotModel: AlbumTitleTypeModel?,var dialogType:String? = "") :
    BaseViewController(viewGroup),IRecyclerListener, ItemClickViewListener {
    var activity = activity
    var mAlbumPresenter:AlbumPresenter ?= null
    var mTitleAdapter: AlbumHotTitleAdapter ?= null
    /**
     * This list is only given to the adapter at construction, and later results go through
     * initData instead.
     */
    var mHotTitleList:MutableList<AlbumTitleTypeModel> = mutableListOf()

    override fun moreDataBack() {
        super.moreDataBack()
    }

    override fun onItemClick(position: Int) {
        super<ItemClickViewListener>.onItemClick(position)
    }

    override fun onItemClick(position: Int, data: Any?,view: View?) {
        super<ItemClickViewListener>.onItemClick(position, data, view)
    }

    override fun onItemLongClick(position: Int, data: Any?,view: View?) {
        super<ItemClickViewListener>.onItemLongClick(position, data, view)
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }

    /**
     * Creates the presenter lazily on first use, so later calls return the same instance.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (null == mAlbumPresenter) {
            mAlbumPresenter = AlbumPresenter(activity)
        }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(type, data, listData)
        when (type) {
            "hot_title" -> {
                // The indicator is finished and the layout animation is scheduled before the new
                // data is set, so the fresh items animate on the next layout pass.
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).scheduleLayoutAnimation()
                listData?.let {
                    mTitleAdapter?.initData(it as MutableList<AlbumTitleTypeModel>)
                }
            }
        }
    }

    override fun setViews() {
        context?.run {
            // The adapter must exist before bind runs, because bind reaches it through a null-safe
            // call and would silently drop the data otherwise.
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).let {
                mTitleAdapter = AlbumHotTitleAdapter(mHotTitleList, this@AlbumHotTitleController,dialogType)
                RecyclerViewUtil.initGrid(rv.context, it, mTitleAdapter, 2)
            }
            //去首页
            if(dialogType == "home_hot_list"){
                rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).addItemDecoration(AlbumHotItemDecoration(0,12))
                rv.findViewById<FrameLayout>(R.id.group_list_container)?.setBackgroundResource(R.color.c_faf9f9)
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableRefresh(false)
                val animation: Animation = AnimationUtils.loadAnimation(rv.context, R.anim.interpolator_slide_in_right)
                // The 0.3 delay is a fraction of the animation length between successive items;
                // with a 300 ms animation, each item would start 90 ms after the previous one.
                val lac = LayoutAnimationController(animation, 0.3f)
                rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).layoutAnimation = lac
            }
            else{
                // Other modes keep pull-to-refresh, and a pull reloads through refreshDataBack.
                rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).addItemDecoration(AlbumHotItemDecoration(12,4))
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnRefreshListener(object: OnRefreshListener{
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        this@AlbumHotTitleController.refreshDataBack()
                    }
                })
            }
            // Load-more is off, and the scroll listener closes any pending load-more once
            // scrolling stops.
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableLoadMore(false)
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
                    }
                }
            })
            // The first load is requested directly here rather than through an autoRefresh
            // animation.
            this@AlbumHotTitleController.refreshDataBack()
        }
    }

    override fun refreshDataBack() {
        super.refreshDataBack()
        // Only hot subcategories of the parent are requested, for example
        // parent_type_id=<type_id>&is_hot=1.
        val params = HttpParamsBuilder()
            .putParams("parent_type_id",mAlbumHotModel?.type_id)
            .putParams("is_hot","1")
            .build()
        // This makes sure a presenter exists even if a refresh is triggered before
        // getControPresenter has been called.
        if (null == mAlbumPresenter) {
            getControPresenter()
        }
        mAlbumPresenter?.getAlbumHotTitle(params)
    }

    // Triggers the refresh animation, which in turn reloads the list
    private fun getTitleList() {
        // post runs autoRefresh later on the UI thread rather than immediately.
        rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.post {
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.autoRefresh()
        }
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        if(null == data)return
        val mType = data as AlbumTitleTypeModel
        // In home mode, the tap is broadcast as "event_album_home_title" for another screen to
        // handle.
        if(dialogType == "home_hot_list"){
            EventDispatcher.getInstance().postEvent("event_album_home_title",data)
        }
        else if(dialogType == "album_dialog_list"){
            // The dialog needs the parent model, so when mAlbumHotModel is null the tap does
            // nothing.
            mAlbumHotModel?.let {
                AlbumHotListDialog(activity,it,mType).show()
            }
        }
        else{
            // The activity receives the tapped title, the parent model and the fixed type
            // "album_list" as extras.
            activity.startActivity<AlbumHotSortActivity>("title" to data,"mData"  to mAlbumHotModel,"type"  to "album_list")
        }
    }
}
