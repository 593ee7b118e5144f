/*
 * Shows the hot album types as a pull-to-refresh grid and sends a tapped type to one of three
 * destinations. Becoming visible while expired, or pulling to refresh, calls refreshDataBack,
 * which asks AlbumPresenter for the hot types. The answer comes back through bind under the
 * "hot_type" event, which stops the refresh animation and hands the list to the adapter.
 * dialogType is fixed at construction, passed to the adapter, and decides in onItemClick whether a
 * tap posts an event, opens a dialog or starts an activity.
 */
package com.lorvelix.bigbang.ui.controller.album

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.itemdecoration.AlbumHotItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumHotSortActivity
import com.lorvelix.bigbang.ui.adapter.AlbumHotSortAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.dialog.AlbumHotTitleDialog
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.jetbrains.anko.startActivity

/**
 * dialogType defaults to the empty string, which matches neither special case in onItemClick, so
 * taps then open AlbumHotSortActivity.
 */
class AlbumHotSortController(activity: FragmentActivity, dialogType : String? = "") : BaseTabViewController(activity), IRecyclerListener, ItemClickViewListener {
    var activity: FragmentActivity = activity
    /**
     * Starts empty and is given to the adapter in setViews; later data reaches the adapter through
     * initData, not through this list.
     */
    var mHotTypeModel = mutableListOf<AlbumTitleTypeModel>()
    var mSortAdapter: AlbumHotSortAdapter? = null
    var mAlbumPresenter: AlbumPresenter? = null
    var dialogType : String? = dialogType

    override fun onCreateLayoutId(): Int? = R.layout.layout_group_list

    /**
     * Creates the presenter once and reuses it afterwards; the cast is unchecked, so it is not
     * verified when it runs.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (mAlbumPresenter == null) {
            mAlbumPresenter = AlbumPresenter(activity)
        }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Only the "hot_type" event is handled here; any other event goes to the base class alone.
     */
    override fun bind(event: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(event, data, listData)
        when (event) {
            "hot_type" -> {
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                // A null list leaves the adapter unchanged, but the refresh indicator has already
                // been stopped.
                listData?.run {
                    mSortAdapter?.initData(this as MutableList<AlbumTitleTypeModel>)
                }
            }
        }
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {

        // Reloads only when the view is shown and the base class reports the data as expired;
        // hiding the view does nothing.
        if (isVisibleToUser) {
            if (this.isExpire()) {
                getSortList()
            }
        }
    }

    override fun setViews() {
        if (context != null) {
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).addItemDecoration(AlbumHotItemDecoration(12, 4))
            mSortAdapter = AlbumHotSortAdapter(mHotTypeModel, this@AlbumHotSortController, dialogType)
            RecyclerViewUtil.initGrid(rv.context, rv.findViewById<RecyclerView>(R.id.group_list_recycler_view), mSortAdapter, 2)
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    refreshDataBack()
                }
            })
            // Only pull-to-refresh is active; moreDataBack adds nothing beyond the base class.
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableLoadMore(false)
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so any load-more indicator is
                    // closed once scrolling stops.
                    if (newState == 0) {
                        rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
                    }
                }
            })
        }
    }

    override fun refreshDataBack() {
        super.refreshDataBack()
        // getControPresenter runs first so that mAlbumPresenter exists; the block ignores its
        // receiver and calls through the field.
        getControPresenter().run {
            mAlbumPresenter?.getAlbumHotType()
        }
    }

    /**
     * Same path as pull-to-refresh, used by the visibility check.
     */
    fun getSortList() {
        refreshDataBack()
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        data?.run {
            // The cast throws if the adapter passes anything other than an AlbumTitleTypeModel.
            var mDataModel = this as AlbumTitleTypeModel
            // For example, "home_hot_list" posts event_album_home_sort with the model,
            // "album_dialog_list" shows AlbumHotTitleDialog, and any other value, null included,
            // opens AlbumHotSortActivity with the model as "mData" and type "album_title".
            if (dialogType == "home_hot_list") {
                EventDispatcher.getInstance().postEvent("event_album_home_sort", this)
            } else {
                if (dialogType == "album_dialog_list") {
                    AlbumHotTitleDialog(activity, mDataModel).show()
                } else {
                    activity.startActivity<AlbumHotSortActivity>("mData" to this, "type" to "album_title")
                }
            }
        }
    }

    override fun moreDataBack() {
        super.moreDataBack()
    }
}
