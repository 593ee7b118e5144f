/*
 * Shows a story's resources in rv_normal and opens one in the full-screen viewer on request.
 * setViews subscribes to a scroll event, which moves the list by the given vertical offset. It
 * also subscribes to a full-screen event, which goBrowse turns into a one-item browse list. The
 * events are wired in setViews, while the adapter only exists once bindData has run.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.model.SimpleBrowseInfo
import com.lorvelix.bigbang.ui.ugc.browse.adapter.UGCBrowseAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class NormalController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    private var adapter: UGCBrowseAdapter? = null

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun setViews() {

        val mRecyc = rv?.findViewById<RecyclerView>(R.id.rv_normal)

        registerEvent(this, "event_view_scroll") {
            // The payload is a pixel offset; positive values scroll toward the end of the list,
            // negative ones back.
            mRecyc?.scrollBy(0, it as Int)
        }

        // The payload must be a StoryRes, which is shown on its own in the full-screen viewer.
        registerEvent(this, "event_full") {
            //全屏查看
            goBrowse(it)
        }

        mRecyc?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                val lastChild = layoutManager?.getChildAt(layoutManager.childCount - 1)
                val lastRvTop = lastChild?.bottom
                val rvHeight = recyclerView.bottom - recyclerView.paddingBottom
                val lastPosition = lastChild?.let { layoutManager?.getPosition(it)!! }
                if (lastRvTop == rvHeight) {
                    if (lastPosition == layoutManager!!.itemCount - 1) {
                    }
                }
            }
        })
    }

    fun bindData(context: Context, story: Story?) {
        // Each call makes a new adapter and attaches it, replacing whatever the list showed
        // before.
        adapter = UGCBrowseAdapter(context)
        RecyclerViewUtil.init(context, rv.findViewById<RecyclerView>(R.id.rv_normal), adapter)
        adapter?.bindData(story)
    }

    private fun goBrowse(it: Any?) {
        val browseInfo = SimpleBrowseInfo()
        val infoList = arrayListOf<IBrowseInfo>()
        val re = it as StoryRes
        // Type 2 maps to browse type 3 and every other type to 1, so type 0 or 5 gives 1; the
        // content string is the thumbnail URL either way.
        if (re.type == 2) {
            browseInfo.mType = 3
            browseInfo.mThumbnailUrl = re.content
        } else {
            browseInfo.mType = 1
            browseInfo.mThumbnailUrl = re.content
        }
        // Width and height travel to the viewer in the extra model beside the entry.
        val extra = MsgExtraModel()
        extra.width = re.width
        extra.height = re.height
        browseInfo.mExtraInfo = extra
        infoList.add(browseInfo)

        // Long press is turned off for this viewer, and context must be an Activity or the cast
        // throws.
        BrowseManager.getInstance().setBrowseList(infoList).setEnableLongPress(false).start(context as Activity)
    }
}
