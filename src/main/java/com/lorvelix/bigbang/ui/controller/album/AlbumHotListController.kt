/*
 * Builds a tabbed pager of album lists for one hot type. A string resource supplies the tab
 * titles, and each page comes from a provider that creates an AlbumListController, registers it
 * with the activity lifecycle and records it by pager position. Tab selection walks that position
 * map so each built page learns whether it is the selected one. The fluent setters setType and
 * setAlbumType must run before pages are built, because getPagerView reads dialogType and
 * mAlbumType only when it creates each page controller.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.listener.OnTabSelectListener

class AlbumHotListController(activity: FragmentActivity, viewGroup: ViewGroup, hotTypeModel: AlbumTitleTypeModel?) : BaseViewController(viewGroup), ItemClickViewListener {
    var activity: FragmentActivity = activity

    var mTitleAdapter: ContentPageAdapter? = null
    /**
     * Page controllers keyed by pager position; only pages built so far get tab-selection calls,
     * and a later build for the same position replaces the entry.
     */
    var mListeners = HashMap<Int, ITabSelect>()
    var hotTypeModel = hotTypeModel
    var dialogType : String? = null
    var mAlbumType : String? = null

    override fun onCreateLayoutId(): Int? = R.layout.layout_view_album_hot_title

    /**
     * Returns this so it can be chained with setAlbumType right after construction.
     */
    fun setType(dialogType : String?) : AlbumHotListController {
        this.dialogType = dialogType
        return this
    }

    fun setAlbumType(albumType : String?) : AlbumHotListController {
        this.mAlbumType = albumType
        return this
    }

    override fun setViews() {
        if (context != null) {
            // The titles from this array go to the adapter together with the page provider that
            // builds each page's view.
            val convert = rv.resources.getStringArray(R.array.hot_album_indicator_array)
            mTitleAdapter = ContentPageAdapter(convert, mPageViewProvider)
            rv.findViewById<ViewPager>(R.id.album_hot_title_vp)?.adapter = mTitleAdapter
            rv.findViewById<SlidingTabLayout>(R.id.album_hot_title_tl)?.setViewPager(rv.findViewById(R.id.album_hot_title_vp))
            rv.findViewById<SlidingTabLayout>(R.id.album_hot_title_tl)?.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The hot type change goes to the selected page's controller, if that page
                    // has been built, before the selection makes it load.
                    (mListeners[position] as? AlbumListController)?.changeHotType(position)
                    // Every built page is told whether it is selected: with pages 0 to 2 built,
                    // selecting tab 1 sends false, true, false.
                    for ((key, value) in mListeners) {
                        value.onTabSelect(key == position)
                    }
                }
                override fun onTabReselect(position: Int) {

                }
            })
            // Posted so the first tab is set after the current layout pass instead of during
            // setViews.
            rv.findViewById<SlidingTabLayout>(R.id.album_hot_title_tl)?.post {
                rv.findViewById<SlidingTabLayout>(R.id.album_hot_title_tl)?.currentTab = 0
            }
        }
    }

    private val mPageViewProvider = object : IPagerViewProvider {
        override fun getView(position: Int): View? = getPagerView(position)
    }

    /**
     * Holds only the most recently built page controller; each getPagerView call overwrites it.
     */
    private lateinit var mAlbumListController: AlbumListController

    /**
     * Both ids come from hotTypeModel, so a null model gives every page null ids.
     */
    fun getPagerView(position: Int): View? {
        mAlbumListController = AlbumListController(activity, hotTypeModel?.parent_type_id, hotTypeModel?.type_id, dialogType).setAlbumType(mAlbumType)
        // Observing the activity lifecycle lets the page controller react to the activity's
        // lifecycle events.
        activity.lifecycle.addObserver(mAlbumListController)
        mListeners.put(position, mAlbumListController)
        return mAlbumListController.rv
    }

    /**
     * After the base handling, the pager moves to the clicked position.
     */
    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        rv.findViewById<ViewPager>(R.id.album_hot_title_vp).currentItem = position
    }
}
