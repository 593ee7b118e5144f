/*
 * Serves a fixed number of pages, asking the IPagerViewProvider for each page view once and
 * caching it in a SparseArray keyed by position. Later instantiateItem calls for that position
 * reattach the cached view. destroyItem only detaches the view from the container, so a page's
 * view and its state survive being scrolled off screen and come back unchanged.
 */
package com.lorvelix.bigbang.ui.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.log.CommonLogger

class ViewPagerAdapter(private var mPagerCount: Int, private var mViewProvider: IPagerViewProvider) : PagerAdapter() {
    private val mContentViews: SparseArray<View?> = SparseArray<View?>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Comparing by identity works because instantiateItem returns the page view itself as the
        // key object.
        return view == `object`
    }

    override fun getCount(): Int {
        return mPagerCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val customView = mContentViews?.get(position)
        var contentView: View?
        if (customView == null) {
            CommonLogger.e(javaClass.simpleName, "instantiateItem get new page view $position")
            contentView = mViewProvider.getView(position)
            mContentViews?.put(position, contentView)
        } else {
            CommonLogger.i(javaClass.simpleName, "instantiateItem use cache page view $position")
            contentView = customView
        }
        container.addView(contentView)
        return contentView!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val contentView = mContentViews?.get(position)
        contentView?.let {
            CommonLogger.e(javaClass.simpleName, "destroyItem remove pager view $position")
            container.removeView(contentView)
        }
    }
}
