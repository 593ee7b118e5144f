/*
 * Hosts the search results as a tab strip over a ViewPager whose pages are built on demand as
 * SearchResultTabController instances. Each page controller is registered as a lifecycle observer
 * of the activity and stored by its position in listeners, so a tab selection can tell every page
 * whether it is now the current one. Tab switches can also come from the "event_change_search_tab"
 * event or from doSearch, which logs an analytics event and returns to the first tab.
 */
package com.lorvelix.bigbang.ui.controller.search

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.search.SearchActivity
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.listener.OnTabSelectListener
import com.umeng.analytics.MobclickAgent

class SearchResultController(var activity: SearchActivity, viewGroup: ViewGroup) : BaseViewController(viewGroup), IRecyclerListener, OnTabSelectListener {
    /**
     * Maps a page position to its tab controller; getPagerView fills it and onTabSelect reads it.
     */
    protected var listeners = HashMap<Int, ITabSelect>()
    private val mPageViewProvider = object : IPagerViewProvider {
        override fun getView(position: Int): View {
            return getPagerView(position)
        }
    }

    protected lateinit var mAdapter: ContentPageAdapter

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_search_result_controller
    }

    override fun setViews(){
        initViews()
        EventDispatcher.getInstance().observer("event_change_search_tab", activity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // The event payload must be an Int tab index, or the cast throws.
                rv?.findViewById<SlidingTabLayout>(R.id.tl_top)!!.setCurrentTab(obj as Int)
            }
        })
    }

    private fun initViews() {
        rv?.let {
            mAdapter = ContentPageAdapter(getPagerTitles(), mPageViewProvider)
            it.findViewById<ViewPager>(R.id.vp_content).adapter = mAdapter
            // Keeps up to four pages on each side of the current one attached to the pager.
            it.findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = 4
            it.findViewById<SlidingTabLayout>(R.id.tl_top).setViewPager(it.findViewById<ViewPager>(R.id.vp_content))
            it.findViewById<SlidingTabLayout>(R.id.tl_top).setOnTabSelectListener(this)
        }

    }

    fun getPagerTitles(): Array<String> {
        val array = context?.resources?.getStringArray(R.array.search_result_array)
        return array!!
    }

    override fun onTabSelect(position: Int) {
        // Every registered page is called, with true only for the page at the selected position.
        for(entry in listeners.entries){
            entry.value.onTabSelect(entry.key == position)
        }
    }

    override fun onTabReselect(position: Int) {
    }


    fun getPagerView(position: Int): View {
        var fragment: SearchResultTabController = SearchResultTabController(activity, position)
       activity?.lifecycle?.addObserver(fragment)
       // A later call for the same position replaces the map entry, so only the newest controller
       // for that page gets selection callbacks.
       listeners?.put(position, fragment)
        return fragment.rv
    }

    fun doSearch(key: String) {
        MobclickAgent.onEvent(context, "event_click_search", key)
        rv?.let {
            // post runs the tab switch later on the view's message queue instead of right away
            // during this call.
            it.findViewById<SlidingTabLayout>(R.id.tl_top).post {
                it.findViewById<SlidingTabLayout>(R.id.tl_top).setCurrentTab(0)
            }
        }
    }
}
