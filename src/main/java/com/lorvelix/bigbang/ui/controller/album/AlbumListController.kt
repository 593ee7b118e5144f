/*
 * Shows a paged list of albums in a RecyclerView inside a SmartRefreshLayout and forwards
 * presenter results to the adapter. refreshDataBack sends a request for 20 items, starting at an
 * offset taken from the current list size, and the presenter answers through bind with a method
 * name. The first page replaces the adapter data, and later pages are appended. A full first page
 * with a type id also fetches a "guess" list, and the user cycles through its entries one at a
 * time. Scrolling near the end triggers the next page, and pull-to-refresh clears the state and
 * reloads from offset zero.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.refresh.CommonRefreshFooter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumDetailActivity
import com.lorvelix.bigbang.ui.adapter.AlbumListAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.dialog.TipsForUseCardDialog
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.ui.view.EmptyView
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.network.core.HttpParamsBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class AlbumListController(var activity: FragmentActivity, var parentTypeId: String?, var typeId: String?, var dialogType: String? = "") : BaseTabViewController(activity, ), IRecyclerListener, ItemClickViewListener {

    var mAlbumData : MutableList<AlbumInfoModel> = mutableListOf()
    var mAlbumGuessData : MutableList<AlbumInfoModel> = mutableListOf()
    var mAdapter: AlbumListAdapter? = null
    /**
     * Offset sent with the last list request, and also the page test in bind: zero means a first
     * page.
     */
    var mOffset = 0
    /**
     * Sent as the is_hot request parameter and set only through changeHotType.
     */
    var mIsHot = 0
    var mAlbumType: String? = null
    var mAlbumPresenter: AlbumPresenter? = null
    /**
     * Position in mAlbumGuessData of the guess entry the adapter shows now.
     */
    var mGuessIndex = 0

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }

    /**
     * Creates the presenter on first use, so every later call reuses the same instance.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if(mAlbumPresenter == null){
            mAlbumPresenter = AlbumPresenter(activity)
        }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Reloads only when the view becomes visible and the base class's isExpire reports true.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isExpire()) {
            refreshDataBack()
        }
    }

    fun setAlbumType(albumType: String?): AlbumListController {
        mAlbumType = albumType
        return this
    }

    override fun bind(method: String?, data: IBaseModel?, models: MutableList<Any>?) {
        super.bind(method, data, models)
        when(method){
            "hot_list" -> {
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                models?.let {
                    if (mOffset == 0) {
                        mAdapter?.let {
                            (it as AlbumListAdapter).refreshData(models as MutableList<AlbumInfoModel>)
                        }
                        getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view).scheduleLayoutAnimation()
                        // A first page of 20 (the request limit) with a non-empty typeId also
                        // requests the guess list, and mGuessIndex is reset so its first entry is
                        // shown. A full page without a typeId leaves the empty view's visibility
                        // unchanged.
                        if (models.size == 0) {
                            setEmptyView()
                        } else if (models.size < 20) {
                            switchView(true)
                        } else if(!TextUtils.isEmpty(typeId)){
                            switchView(true)
                            mGuessIndex = 0
                            mAlbumPresenter?.getAlbumGuessList(HttpParamsBuilder().putParams("parent_type_id", parentTypeId).putParams("type_id", typeId).build())
                        } else {}
                    } else {
                        mAdapter?.appendData(models as MutableList<AlbumInfoModel>)
                    }
                }
            }
            "guess_list" -> {
                // Keeps the whole guess list so the exchange click can step through it, while only
                // the entry at mGuessIndex goes to the adapter.
                models?.let {
                    mAlbumGuessData = models as MutableList<AlbumInfoModel>
                    mAdapter?.appendGuessData(mAlbumGuessData.get(mGuessIndex))
                }
            }
            "album_like", "album_un_like" -> {
                // Like and unlike results are not applied locally; an "album_refresh" event is
                // posted through EventDispatcher instead.
                EventDispatcher.getInstance().postEvent("event_album_refresh", "album_refresh")
            }
            "error" -> {
                // Ends the pull-to-refresh animation on failure so the header does not stay open.
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
            }
        }
    }

    override fun setViews() {
        getContext()?.apply {
            val lp = getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.layoutParams as FrameLayout.LayoutParams
            lp.topMargin = this.dip(0)
            mAdapter = AlbumListAdapter(mAlbumData, this@AlbumListController, dialogType)
            RecyclerViewUtil.init(this, getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter)

            // For "home_hot_list" pull-to-refresh is off and rows slide in with a layout animation
            // that starts 0.3 of an item's duration apart. Other types get a refresh listener that
            // clears both lists first, so refreshDataBack computes an offset of 0.
            if(dialogType == "home_hot_list"){
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableRefresh(false)
                val anim = AnimationUtils.loadAnimation(getRv().getContext(), R.anim.interpolator_slide_in_right)
                var controller =  LayoutAnimationController(anim, 0.3f)
                getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view).setLayoutAnimation(controller)
            } else {
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnRefreshListener {
                    mAlbumData.clear()
                    mAlbumGuessData.clear()
                    refreshDataBack()
                }
            }
            getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnLoadMoreListener {
            }

            // Paging runs from this scroll listener: whenever scrolling stops, the load-more state
            // is closed and the last visible position is checked.
            getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 结束加载更多
                        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
                        // The cast assumes the RecyclerView uses a LinearLayoutManager.
                        val lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // The next page loads only after a full first page (position 19 or more)
                        // and when the view is within the last two rows. Example: 20 items with
                        // last visible 19 gives 19 >= 19 and 19 > 17, so a request with offset 20
                        // is sent.
                        if (lastVisibleItem >= 19 && lastVisibleItem > mAlbumData.size-3) {
                            refreshDataBack()
                        }
                    }
                }
            })
            getRv().findViewById<CommonRefreshFooter>(R.id.group_list_footer_view)?.setBottomFooter()
        }
    }

    fun changeHotType(hot: Int){
        mIsHot = hot
    }

    /**
     * The offset is the number of entries held, minus one when guess data has been received.
     * Example: 21 entries with guess data gives offset 20. Calling getControPresenter first makes
     * sure the presenter exists before the request.
     */
    override fun refreshDataBack() {
        super.refreshDataBack()
        getControPresenter()
        mOffset = mAlbumData.size
        if(mAlbumGuessData.size > 0){
            mOffset -= 1
        }
        val params = HttpParamsBuilder().putParams("parent_type_id", parentTypeId).putParams("type_id", typeId).putParams("offset", mOffset).putParams("is_hot", mIsHot).putParams("limit", 20).build()
        if(mAlbumPresenter == null){
            getControPresenter()
        }
        mAlbumPresenter?.getAlbumList(params)
    }

    override fun onItemClick(position: Int, data: Any?, view: View?) {
        super.onItemClick(position, data, view)
        data?.apply {
            var modelData = data as AlbumInfoModel
            when(view?.id){
                // On the home hot list a tap opens a tips dialog instead of the detail screen.
                // Elsewhere the dialog type, album type and tapped model are passed as extras.
                R.id.album_item_rl, R.id.album_dialog_rl -> {
                    if(dialogType == "home_hot_list"){
                        TipsForUseCardDialog.show(activity)
                    } else {
                        context?.startActivity<AlbumDetailActivity>("type" to dialogType, "album_type" to mAlbumType, "mData" to data)
                    }
                }
                R.id.item_title_tv_exchange -> {
                    // 当前数据最后一条
                    if(mGuessIndex == mAlbumGuessData.size -1){
                        mGuessIndex = 0
                    } else {
                        mGuessIndex += 1
                    }
                    mAdapter?.updateGuessData(mAlbumGuessData.get(mGuessIndex))
                }
                R.id.album_item_tv_like -> {
                    // is_like equal to "1" means already liked, so the tap sends an unlike; any
                    // other value sends a like.
                    if ("1" == modelData.is_like) {
                        mAlbumPresenter?.albumUnLike(modelData.album_id)
                    } else {
                        mAlbumPresenter?.albumLike(modelData.album_id)
                    }
                }
            }
        }
    }

    /**
     * true show data list
     * false show empty view
     */
    private fun switchView(showList: Boolean) {
        if (showList) {
            getRv().findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.GONE
        } else {
            getRv().findViewById<EmptyView>(R.id.group_empty_layout)?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the album-specific empty message before showing the empty view.
     */
    private fun setEmptyView() {
        getRv().findViewById<EmptyView>(R.id.group_empty_layout)?.setEmptyContent(R.string.tip_empty_txt_album)
        switchView(false)
    }

}
