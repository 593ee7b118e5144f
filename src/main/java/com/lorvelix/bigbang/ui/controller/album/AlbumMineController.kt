/*
 * Shows the user's own albums as a refreshable list and wires that list to AlbumPresenter. Loading
 * starts in refreshDataBack, which asks the presenter for the list. The presenter's results come
 * back through bind: "my_list" fills the adapter and toggles the empty view, and "album_delete"
 * removes a row. Tapping a row opens the detail screen or toggles a like, and a long press opens a
 * small delete popup. Two EventDispatcher events, registered in setViews, either insert a newly
 * added album at the top or reload the list.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.refresh.CommonRefreshFooter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.whiteboard.AlbumDetailActivity
import com.lorvelix.bigbang.ui.adapter.AlbumListAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.bigbang.ui.view.EmptyView
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.utils.SystemTool
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * dialogType goes to the adapter and to AlbumDetailActivity as "type". It also picks the
 * empty-state text: "album_dialog_list" gets the import message.
 */
class AlbumMineController(var activity: FragmentActivity,var dialogType:String?="") :
        BaseTabViewController(activity), IRecyclerListener, ItemClickViewListener,EventDispatcher.ObserverListener {
    var mAdapter: AlbumListAdapter? = null
    /**
     * Backing list handed to AlbumListAdapter when setViews builds it.
     */
    var mAlbumData: MutableList<AlbumInfoModel> = ArrayList()
    var mAlbumPresenter: AlbumPresenter? = null
    var mDeletePopup: PopupWindow? = null

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }

    /**
     * Creates the presenter on first call and returns the same instance afterwards; the cast to
     * the generic presenter type is unchecked.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
       if(mAlbumPresenter==null){
           mAlbumPresenter = AlbumPresenter(activity)
       }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * Reloads only when the tab becomes visible and the base class's isExpire reports the data as
     * stale.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isExpire()){
            getListData()
        }
    }

    /**
     * Presenter results arrive here keyed by type; any other type is ignored after the base call.
     */
    override fun bind(type: String?, bean: IBaseModel?, list: MutableList<Any>?) {
        super.bind(type, bean, list)
        when(type){
            "my_list"->{
                // The pull-to-refresh spinner is stopped before the data is applied, even when
                // list is null.
                rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
                if(list!=null){
                    mAdapter?.refreshData(list as MutableList<AlbumInfoModel>)
                    // An empty result shows the empty view and a non-empty one hides it; a null
                    // list leaves both the adapter and the empty view unchanged.
                    if(list!!.size==0){
                        setEmptyView()
                    }else{
                        rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility=View.GONE
                    }
                }
            }
            "album_delete"->{
                if(bean!=null){
                    var model =bean as SimpleCommonModel
                    // Removes the row matching the id carried in the delete response.
                    mAdapter?.deleteItem(model.id)
                }
            }
        }

    }

    override fun setViews() {
        // The whole setup is skipped when context is null. The next statement forces the refresh
        // layout's top margin to 0 and throws if that layout or its params are missing.
        context?.run {
            ((rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.layoutParams?: throw TypeCastException("null cannot be cast to non-null type android.widget.FrameLayout.LayoutParams")) as FrameLayout.LayoutParams)
                    .topMargin = dip(0)
            mAdapter = AlbumListAdapter(mAlbumData,this@AlbumMineController,dialogType)
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnLoadMoreListener {
            }

            RecyclerViewUtil.init(this, rv.findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter)

            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setOnRefreshListener {
                refreshDataBack()
            }

            // No pages are loaded here, so any load-more state is ended whenever scrolling comes
            // to rest.
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishLoadMore()
                    }
                }
            })

            rv.findViewById<CommonRefreshFooter>(R.id.group_list_footer_view)?.setBottomFooter()
            rv.findViewById<RecyclerView>(R.id.group_list_recycler_view).itemAnimator = SlideInRightAnimator(DecelerateInterpolator())
            // Both events are observed with the activity as owner and are handled in callback.
            EventDispatcher.getInstance().observer("event_album_add", activity, this@AlbumMineController)
            EventDispatcher.getInstance().observer("event_album_refresh",this@AlbumMineController.activity,this@AlbumMineController)
        }
    }

    private fun getListData(){
        refreshDataBack()
    }

    /**
     * getControPresenter runs first so mAlbumPresenter is non-null before the request.
     */
    override fun refreshDataBack() {
        super.refreshDataBack()
        getControPresenter()
        mAlbumPresenter?.getMyAlbumList()
    }


    /**
     * Non-null data is cast to AlbumInfoModel. A row or dialog-row tap opens the detail screen
     * with dialogType and the model. The like button unlikes when is_like is "1" and likes
     * otherwise.
     */
    override fun onItemClick(position: Int, data: Any?, v: View?) {
        super.onItemClick(position, data, v)
        if (data != null) {
            val model = data as AlbumInfoModel
            when (v?.id) {
                R.id.album_item_rl,R.id.album_dialog_rl->{
                    context?.startActivity<AlbumDetailActivity>("type" to dialogType,"mData" to data)
                }
                R.id.album_item_tv_like->{
                    if ("1".equals(model.is_like)) {
                        mAlbumPresenter?.albumUnLike(model.album_id)
                    } else {
                        mAlbumPresenter?.albumLike(model.album_id)
                    }
                }
            }
        }
    }

    /**
     * The popup needs the pressed view as its anchor, so a null view does nothing.
     */
    override fun onItemLongClick(position: Int, data: Any?, v: View?) {
        super.onItemLongClick(position, data, v)
        if (v!=null){
            showDeletePopup(v,data)
        }
    }

    /**
     * Tints the pressed view, then shows a focusable 88×54 dp popup. Its delete action dismisses
     * the popup and asks the presenter to delete album_id.
     */
    private fun showDeletePopup(v: View, data: Any?) {


        v.setBackgroundResource(R.color.c_fcfbfa)
        var popupContent = CommonViewUtils.newInstance(context, R.layout.layout_pop_item_delete)

        popupContent.findViewById<TextView>(R.id.item_tv_delete).setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View) {
                (data as AlbumInfoModel?)?.run {
                    mDeletePopup?.dismiss()
                    mAlbumPresenter?.albumDelete(album_id)
                }

            }
        })

        mDeletePopup = PopupWindow(popupContent, v.context.dip(88), v.context.dip(54), true)
        mDeletePopup?.isOutsideTouchable = true
        mDeletePopup?.isTouchable = true
        // centre the popup horizontally and lift it above the pressed item
        val x = (SystemTool.getScreenWidth() - v.context.dip(88)) / 2
        // showAsDropDown offsets from the anchor's bottom-left. At density 3, 88 dp is 264 px, so
        // on a 1080 px screen x = 408. A 150 px item gives y = -(150+108) = -258, so the popup's
        // top sits 36 dp above the item's top.
        val y = -(v.measuredHeight + v.context.dip(36))

        mDeletePopup?.showAsDropDown(v,x,y)
        // Dismissing the popup, whether by tapping outside or after delete, clears the tint.
        mDeletePopup?.setOnDismissListener {
            v.background = null
        }

    }

    override fun moreDataBack() {
        super.moreDataBack()

    }

    /**
     * Picks the empty text from dialogType, then makes the view visible.
     */
    private fun setEmptyView() {
        rv.findViewById<EmptyView>(R.id.group_empty_layout).run{
            if(dialogType=="album_dialog_list"){
                setEmptyContent(R.string.tip_empty_txt_album_import)
            }else{
                setEmptyContent(R.string.tip_empty_txt_album)
            }
        }
        rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility=View.VISIBLE
    }
    override fun onItemClick(position: Int) {
        super.onItemClick(position)
    }

    /**
     * For "event_album_add", a null payload does nothing. Otherwise the list scrolls to the top,
     * and 500 ms later the empty view is hidden and the album is put first.
     */
    override fun callback(key: String?, data: Any?) {
        when(key){
            "event_album_add"->{
               data?.run {
                   val model = data as AlbumInfoModel
                   rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.scrollToPosition(0)
                   rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.postDelayed({
                       rv.findViewById<EmptyView>(R.id.group_empty_layout)?.visibility=View.GONE
                       mAdapter?.appendFirstData(model)
                   },500)
               }
            }
            "event_album_refresh"->{
                // Reuses the existing presenter; if getControPresenter has not run yet,
                // mAlbumPresenter is null and no request is sent.
                mAlbumPresenter?.getMyAlbumList()
            }
        }
    }

}
