/*
 * Hosts the group screen's three pages: the user's groups, group discovery and the album home. For
 * each pager position, getPagerView builds a tab controller, registers it as an observer of the
 * host activity's lifecycle, stores it in listeners under that position and returns its rv view.
 * The left icon opens search and the right icon opens group creation. Once the activity is
 * created, the fragment queues a switch to the tab at index 1. showSearchDialog sends any
 * non-empty typed text out as a search event.
 */
package com.lorvelix.bigbang.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.group.CreateGroupActivity
import com.lorvelix.bigbang.ui.activity.search.SearchActivity
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.album.AlbumHomeController
import com.lorvelix.bigbang.ui.controller.group.GroupDiscoverTabController
import com.lorvelix.bigbang.ui.controller.group.GroupMineTabController
import com.lorvelix.bigbang.ui.presenter.BasePoiSearchPresenter
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

class GroupContentFragment : BaseContentFragment() {

    private var mLocationPresenter: BasePoiSearchPresenter? = null

    override fun onLeftAction(view: View?) {
        activity?.startActivity<SearchActivity>()
    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        // The presenter is created on the first call and reused afterwards; activity!! throws if
        // the fragment is not attached at that point.
        if (mLocationPresenter == null) mLocationPresenter = BasePoiSearchPresenter(activity!!)
        return mLocationPresenter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<SlidingTabLayout>(R.id.tl_top)?.apply {
            // The tab switch is queued rather than done at once. Inside the queued block the view
            // is looked up again with safe calls, so nothing happens if the view is gone by the
            // time the block runs.
            post {
                view?.findViewById<SlidingTabLayout>(R.id.tl_top)?.setCurrentTab(1)
            }
        }
    }

    fun showSearchDialog() {
        val editText = EditText(activity)
        editText.setTextColor(Color.WHITE)
        // The field fills the width and takes its height from the d_50 dimension.
        editText.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.d_50))
        val dialog = CommonFragmentDialog.Builder()
                .setContentView(editText)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .setRightButton(R.string.txt_ok, DialogInterface.OnClickListener { _, _ ->
                    val text = editText.text.toString()
                    // Empty input posts nothing; text made only of spaces is not empty and is
                    // still posted.
                    if (text.isNotEmpty()) {
                        // Whoever receives "event_search_group" gets the raw text exactly as
                        // typed, without trimming.
                        EventDispatcher.getInstance().postEvent("event_search_group", text)
                    }
                })
                .build()
        dialog.show(activity)
    }

    override fun onRightAction(view: View?) {
        startCreateGroup()
    }

    private fun startCreateGroup() {
        startActivity(Intent(context, CreateGroupActivity::class.java))
    }

    override fun getPagerTitles(): Array<String> {
        return resources.getStringArray(R.array.tab_room_indicator_array)
    }

    override fun getPagerView(position: Int): View {
        // Position 0 is the user's groups, 1 is discovery and 2 is the album; any other position
        // yields null.
        val controller: BaseTabViewController? = when (position) {
            0 -> GroupMineTabController(activity as FragmentActivity, "group_type_mine")
            1 -> GroupDiscoverTabController(activity as FragmentActivity, "group_type_discover")
            2 -> AlbumHomeController(activity as FragmentActivity)
            else -> null
        }
        if (controller != null) {
            // Registering the controller ties it to the host activity's lifecycle. Storing it in
            // listeners keeps it reachable by its tab position.
            activity?.lifecycle?.addObserver(controller as LifecycleObserver)
            listeners.put(position, controller)
        }
        // When position is outside 0..2, controller is null and the !! throws a
        // NullPointerException instead of returning a view.
        return controller?.rv!!
    }

    override fun getLeftIconResId(): Int {
        return R.mipmap.ic_search
    }

    override fun getRightIconResId(): Int {
        return R.mipmap.ic_add
    }

    override fun onTabSelect(position: Int) {
        super.onTabSelect(position)
        // Only selecting the first tab sends the "event_click_my" analytics event.
        if (position == 0) {
            MobclickAgent.onEvent(context, "event_click_my")
        }
    }
}
