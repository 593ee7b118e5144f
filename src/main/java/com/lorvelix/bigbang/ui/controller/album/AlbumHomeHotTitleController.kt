/*
 * Fills a home-screen tab with two child controllers built from the same hotModel: an
 * AlbumGroupsController in the group container and an AlbumHotTitleController in the title
 * container. setViews empties both containers before building, so running it again replaces the
 * earlier children instead of stacking new ones beside them.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.presenter.AlbumPresenter

class AlbumHomeHotTitleController(
        var activity: FragmentActivity,
        var hotModel: AlbumTitleTypeModel?
) : BaseTabViewController(activity), IRecyclerListener, ItemClickViewListener {

    var mAlbumPresenter: AlbumPresenter? = null

    override fun onCreateLayoutId(): Int {
        return R.layout.layout_view_home_hot_title
    }

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        // The presenter is created on the first request; every later call returns that same
        // instance.
        mAlbumPresenter ?: let {
            mAlbumPresenter = AlbumPresenter(activity)
        }
        return mAlbumPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    var mHomeGroupController: AlbumGroupsController? = null

    override fun setViews() {
        with(rv) {
            // Clearing first keeps a repeated setViews from leaving the previous group views in
            // the container.
            findViewById<FrameLayout>(R.id.home_hot_group_container)?.removeAllViews()
            mHomeGroupController = AlbumGroupsController(activity, findViewById<FrameLayout>(R.id.home_hot_group_container))
            mHomeGroupController?.setData(hotModel)
            findViewById<FrameLayout>(R.id.home_hot_title_container)?.removeAllViews()
            // This controller is not kept in a field; it gets the container, hotModel and the
            // "home_hot_list" tag.
            AlbumHotTitleController(activity, findViewById<FrameLayout>(R.id.home_hot_title_container), hotModel,
                    "home_hot_list")
        }
    }


    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (isExpire()) {
                rv
            }
        }
    }


}
