/*
 * Acts as the second pager page of the album header: it creates an AlbumPresenter only when one is
 * first requested, and rebuilds its content whenever an "event_album_home_title" event arrives.
 * Each event clears both containers, puts a new AlbumGroupsController on the model in the group
 * container, and a new AlbumListController for the model's parent and type ids in the title
 * container, then asks the list to refresh. The observer is registered in setViews and removed on
 * detach.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter
import com.lorvelix.log.CommonLogger

class AlbumHomeHotListController(activity: FragmentActivity) : BaseTabViewController(activity), IRecyclerListener,
    ItemClickViewListener {

    var mAlbumPresenter: AlbumPresenter? = null
    var mTitleListener: EventDispatcher.ObserverListener? = null
    var activity = activity
    var mHomeGroupController: AlbumGroupsController? = null
    var mHomeHotListController: AlbumListController? = null

    override fun onCreateLayoutId(): Int? = R.layout.layout_view_home_hot_title

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        // Created the first time it is asked for, then the same instance is reused on later calls.
        if (mAlbumPresenter == null) {
            mAlbumPresenter = AlbumPresenter(activity)
        }
        // This is an unchecked cast to the presenter type that the base class expects.
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        val rv = rv

        mTitleListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if ("event_album_home_title" == event && obj != null) {
                    var model = obj as AlbumTitleTypeModel
                    // Clearing first means each event replaces the previous content instead of
                    // stacking a new copy on it.
                    rv.findViewById<FrameLayout>(R.id.home_hot_group_container)?.removeAllViews()

                    mHomeGroupController = AlbumGroupsController(activity, rv.findViewById<FrameLayout>(R.id.home_hot_group_container))
                    mHomeGroupController?.setData(model)

                    rv.findViewById<FrameLayout>(R.id.home_hot_title_container)?.removeAllViews()
                    // The list is keyed by the model's parent_type_id and type_id under the
                    // "home_hot_list" tag.
                    mHomeHotListController = AlbumListController(activity, model.parent_type_id, model.type_id, "home_hot_list")
                    rv.findViewById<FrameLayout>(R.id.home_hot_title_container)?.addView(mHomeHotListController?.rv)
                    // The list is asked to refresh only after its view is in the container.
                    mHomeHotListController?.refreshDataBack()
                }
            }
        }
        EventDispatcher.getInstance().observerForever("event_album_home_title", mTitleListener)
    }

    override fun onViewDetachedFromWindow(v: View) {
        super.onViewDetachedFromWindow(v)
        CommonLogger.d("My_Log  home_hot_group_container detached")
        // Removes the observer that setViews registered with observerForever, so a detached page
        // no longer rebuilds on title events.
        EventDispatcher.getInstance().removeObserver("event_album_home_title", mTitleListener)
    }

    /**
     * Visibility changes are ignored here.
     */
    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
    }
}
