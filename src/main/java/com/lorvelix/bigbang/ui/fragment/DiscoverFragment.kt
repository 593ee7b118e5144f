/*
 * The Discover screen, built on BaseContentFragment. It supplies tab titles from a string array, a
 * search icon that opens SearchActivity, and a right icon that opens CircleMineListActivity. Pager
 * positions 0 and 1 each get a UGCListController, built with 100 and 104 respectively. Each
 * controller is registered as an observer of the activity lifecycle and stored in listeners under
 * its position. The right icon is hidden when the view is inflated and shown only while tab 2 is
 * selected.
 */
package com.lorvelix.bigbang.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.activity.circle.CircleMineListActivity
import com.lorvelix.bigbang.ui.activity.search.SearchActivity
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController
import com.lorvelix.flycotablayout.SlidingTabLayout

import org.jetbrains.anko.startActivity

class DiscoverFragment : BaseContentFragment() {

    override fun getRightIconResId(): Int = R.mipmap.ic_circle_add

    override fun getLeftIconResId(): Int = R.mipmap.ic_search

    override fun getPagerTitles(): Array<String> {
        val tabArray = resources.getStringArray(R.array.tab_discover_indicator_array)

        return tabArray
    }

    override fun onLeftAction(view: View?) {
        activity?.startActivity<SearchActivity>()
    }

    override fun onRightAction(view: View?) {
        activity?.startActivity<CircleMineListActivity>()
    }

    /**
     * Any position other than 0 or 1 leaves pagerController null, and the force unwrap on the
     * return line then throws.
     */
    override fun getPagerView(position: Int): View {
        val pagerController: BaseTabViewController?

        when (position) {
            0 -> {
                pagerController = UGCListController(activity as FragmentActivity, 100)
            }

            1 -> {
                pagerController = UGCListController(activity as FragmentActivity, 104)
            }

            else -> {
                pagerController = null
            }
        }

        // The controller receives the activity's lifecycle events, and listeners is keyed by tab
        // position.
        pagerController?.let {
            activity?.lifecycle?.addObserver(it)
            listeners[position] = it
        }

        return pagerController?.rv!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts on the first tab once the activity exists; the safe call skips this if tl_top is
        // absent from the layout.
        requireView().findViewById<SlidingTabLayout>(R.id.tl_top)?.currentTab = 0
    }

    override fun onTabSelect(position: Int) {
        super.onTabSelect(position)

        // Index 2 is the only tab that shows the right icon; every other tab sets it to GONE.
        requireView().findViewById<ImageView>(R.id.iv_right).visibility = if (position == 2) View.VISIBLE else View.GONE
    }

    override fun onInflated(contentView: View, savedInstanceState: Bundle?) {
        super.onInflated(contentView, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
    }
}
