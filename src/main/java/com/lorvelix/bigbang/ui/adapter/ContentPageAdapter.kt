/*
 * Supplies ViewPager pages built by an IPagerViewProvider, one per title. Each built page is kept
 * in a position-keyed cache, so a page is created once and reattached later.
 */
package com.lorvelix.bigbang.ui.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.log.CommonLogger

class ContentPageAdapter(
        private var mTitles: Array<String>,
        private var mViewProvider: IPagerViewProvider
) : PagerAdapter() {
    /**
     * Entries are never removed, so every page that has been created stays in memory for the
     * adapter's lifetime.
     */
    private val mContentViews = SparseArray<View>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = mTitles.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = mContentViews.get(position)
        if (view == null) {
            CommonLogger.e(javaClass.simpleName, "instantiateItem get new page view $position")
            view = mViewProvider.getView(position)
            mContentViews.put(position, view)
        } else {
            CommonLogger.i(javaClass.simpleName, "instantiateItem use cache page view $position")
        }
        container.addView(view)
        // The returned view is the key that isViewFromObject compares against.
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The view is only detached from the container; the cached copy stays for the next
        // instantiateItem at this position, and a position with no cached view removes nothing.
        val view = mContentViews.get(position)
        if (view != null) {
            CommonLogger.e(javaClass.simpleName, "destroyItem remove pager view $position")
            container.removeView(view)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position]
    }
}
