/*
 * Builds a two-page album header: a tab strip bound to a pager whose page 0 is an
 * AlbumHomeHotTitleController and page 1 an AlbumHomeHotListController, with a header showing the
 * hot model's icon, name and item count. Tab selection tells every registered page whether it is
 * now the active one, locks swiping on page 0 and unlocks it on page 1. An
 * "event_album_home_title" event moves the pager to page 1 and rewrites the header. The event
 * observer is registered in setViews and removed when the root view detaches.
 */
package com.lorvelix.bigbang.ui.controller.album

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.NoScrollViewPager
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.listener.OnTabSelectListener

class AlbumHomeHotController(activity: FragmentActivity, viewGroup: ViewGroup, hotModel: AlbumTitleTypeModel?) : BaseViewController(viewGroup) {

    var mTitleListener: EventDispatcher.ObserverListener? = null
    var activity = activity
    var hotModel = hotModel
    /**
     * Filled by getPagerView, keyed by page position, so onTabSelect can tell each page whether
     * its own position was picked.
     */
    var mListeners = HashMap<Int, ITabSelect>()

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_view_album_hot_home
    }

    var mTitleAdapter: ContentPageAdapter? = null

    override fun setViews() {
        // With no context nothing is built, and no event observer is registered either.
        if (context == null) return
        val rv = rv

        // The adapter gets two empty titles and builds each page on demand through getPagerView.
        mTitleAdapter = ContentPageAdapter(arrayOf<String>("", ""), object : IPagerViewProvider {
            override fun getView(position: Int): View {
                return getPagerView(position)
            }
        })
        rv.findViewById<NoScrollViewPager>(R.id.album_hot_home_title_vp)?.adapter = mTitleAdapter
        rv.findViewById<SlidingTabLayout>(R.id.album_hot_home_title_tl)?.setViewPager(rv.findViewById<NoScrollViewPager>(R.id.album_hot_home_title_vp))

        rv.findViewById<SlidingTabLayout>(R.id.album_hot_home_title_tl)?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Every page that has been built hears about each selection, so a page knows when
                // it is shown or hidden.
                for ((key, `is`) in mListeners) {
                    `is`.onTabSelect(key == position)
                }
                // Swiping is off on page 0, so page 1 is reached only through the title event; on
                // page 1 swiping is on, so the user can swipe back.
                if(position == 0){
                    rv.findViewById<NoScrollViewPager>(R.id.album_hot_home_title_vp)?.setScroll(false)
                    setAlbumData(this@AlbumHomeHotController.hotModel,0)
                }else{
                    rv.findViewById<NoScrollViewPager>(R.id.album_hot_home_title_vp)?.setScroll(true)
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Selecting tab 0 is posted to run after the current setup pass, once the tab strip is
        // bound to the pager.
        rv.findViewById<SlidingTabLayout>(R.id.album_hot_home_title_tl)?.post(object :Runnable{
            override fun run() {
                rv.findViewById<SlidingTabLayout>(R.id.album_hot_home_title_tl)?.currentTab = 0
            }
        })

        //点击头部关闭tab
        rv.findViewById<ImageView>(R.id.iv_close)?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View) {
                EventDispatcher.getInstance().postEvent("event_album_home_sort", false)
            }

        })

        mTitleListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // A non-null payload of another type makes the cast below throw.
                if ("event_album_home_title" == event && obj != null) {
                    var model = obj as AlbumTitleTypeModel
                    // Moves to page 1 with animation; the list page listens for the same event and
                    // rebuilds its own content.
                    rv.findViewById<NoScrollViewPager>(R.id.album_hot_home_title_vp)?.setCurrentItem(1,true)
                    setAlbumData(model, 1)
                }
            }
        }
        EventDispatcher.getInstance().observerForever("event_album_home_title", mTitleListener)
    }

    fun setAlbumData(model: AlbumTitleTypeModel?, position:Int) {
        val rv = rv
        // The icon always comes from hotModel, whatever the position or model passed in.
        rv.findViewById<ImageView>(R.id.iv_album_icon)?.let { it.loadImage( hotModel?.icon) }

        if (position == 0){
            rv.findViewById<TextView>(R.id.tv_name)?.text = hotModel?.name
            rv.findViewById<TextView>(R.id.tv_count_album)?.text = hotModel?.item_count
        }else{
            // If hotModel is named "Hot" and model "Rock", the header reads "Hot > Rock" and shows
            // model's item count.
            rv.findViewById<TextView>(R.id.tv_name)?.text = hotModel?.name + " > " + model?.name
            rv.findViewById<TextView>(R.id.tv_count_album)?.text = model?.item_count
        }
    }

    fun getPagerView(position: Int): View {
        // Position 0 gets the title page, and any other position gets the list page.
        var controller = if(position==0) AlbumHomeHotTitleController(activity,hotModel) else AlbumHomeHotListController(activity)
        // The new page is added as an observer of the activity lifecycle on every call.
        activity.lifecycle.addObserver(controller)
        // A repeat call for the same position replaces the earlier listener.
        mListeners[position] = controller
        return controller.rv
    }

    override fun onViewDetachedFromWindow(v: View) {
        super.onViewDetachedFromWindow(v)
        // Pairs with the observerForever registration in setViews, so events stop reaching this
        // controller once it leaves the window.
        EventDispatcher.getInstance().removeObserver("event_album_home_title", mTitleListener)
    }
}
