/*
 * Shows the user's own album cards and a hot-sort list as two tabs, built on BaseContentFragment.
 * Each page comes from a controller that is registered as an observer of the activity lifecycle
 * and as a tab-select listener, so the base class can tell it whether its tab is the chosen one.
 * On start it picks the first tab from a cached album count. Tab changes toggle the create icon
 * and log analytics events.
 */
package com.lorvelix.bigbang.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.whiteboard.CreateImageActivity
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.album.AlbumHotSortController
import com.lorvelix.bigbang.ui.controller.album.AlbumMineController
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.startActivity

class AlbumMineFragment : BaseContentFragment() {

    override fun onLeftAction(v: View?) {
        activity?.finish()
    }

    override fun onRightAction(v: View?) {
        activity?.run { startActivity<CreateImageActivity>() }
        // The analytics event is logged even when activity is null and no screen is started.
        MobclickAgent.onEvent(context,"event_click_my_checkin_card_createcard")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read synchronously from the cache; a count above 0 opens tab 0, otherwise tab 1, so 0
        // cached albums lands on the hot-sort tab.
        val mAlbumCount = CommonCache.getInstance().getIntCache("my_album_list")
        // Posting defers the tab switch until the tab layout has run its pending layout pass.
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top)?.post {
            if (mAlbumCount > 0) {
                requireView().findViewById<SlidingTabLayout>(R.id.tl_top).setCurrentTab(0)
            } else {
                requireView().findViewById<SlidingTabLayout>(R.id.tl_top).setCurrentTab(1)
            }

        }
    }

    override fun getPagerTitles(): Array<String> {
        return resources.getStringArray(R.array.my_album_indicator_array)
    }

    override fun onTabSelect(position: Int) {
        super.onTabSelect(position)
        // The create icon applies only to the first tab and is removed from layout on the other.
        requireView().findViewById<ImageView>(R.id.iv_right).visibility = if (position == 0) View.VISIBLE else View.GONE

        if (position == 1) MobclickAgent.onEvent(context,"event_click_my_checkin_card_hotcard")
    }

    override fun getPagerView(position: Int): View {
        val controller: BaseTabViewController? = when (position){
            // Only positions 0 and 1 map to a controller; the view handed to the pager is the
            // controller's rv.
            0 -> AlbumMineController(activity as FragmentActivity)
            1 -> AlbumHotSortController(activity as FragmentActivity)
            else -> null
        }
        controller?.run {
            activity?.lifecycle?.addObserver(this)
            // Keyed by page index, so BaseContentFragment.onTabSelect passes true to this
            // controller only when its own tab is chosen.
            listeners.put(position, this)
        }
        return controller!!.rv!!
    }

    override fun getLeftIconResId() = R.mipmap.ic_arrow_left_gray
    override fun getRightIconResId() = R.mipmap.ic_album_create

}
