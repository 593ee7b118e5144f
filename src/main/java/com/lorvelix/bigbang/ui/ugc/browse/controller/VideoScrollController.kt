/*
 * Fills a story panel: the tag row, text content, and two horizontal lists built from the story's
 * union and group lists. Long content is cut to two lines after its first layout, and a toggle
 * expands or collapses it. An "event_soft" event resizes the scroller container. The group adapter
 * and presenter are kept in fields, so later bind calls and group IM requests reach the objects
 * that bindData and getControPresenter created.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.adapter.GroupAdapter
import com.lorvelix.bigbang.ui.ugc.browse.adapter.UnionAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.getGroupList
import com.lorvelix.bigbang.ui.ugc.browse.extension.getUnionList
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.utils.SystemTool

class VideoScrollController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    private var adapterGroup: GroupAdapter? = null
    /**
     * Scroller height saved just before it is stretched to the screen height, so it can be
     * restored later.
     */
    var lastHeight = 0
    private var ugcPresenter: UGCBrowsePresenter? = null
    // Collapses long content to two lines once it is laid out and shows the "more" toggle
    private val observer = object : ViewTreeObserver.OnPreDrawListener {
        // Runs on the first pre-draw after bindData attaches it, when lineCount is known, then
        // unregisters itself so it checks only once. Returning true lets that frame draw.
        override fun onPreDraw(): Boolean {
            val lines = view?.findViewById<TextView>(R.id.tv_content)?.lineCount ?: 0
            if (lines > 2) {
                view?.findViewById<TextView>(R.id.tv_content)?.setLines(2)
                view?.findViewById<TextView>(R.id.tv_more_content)?.visible()
            }
            removeEvent()
            return true
        }
    }

    override fun onCreateLayoutId(): Int? {
        return -1
    }
    /**
     * Sends new data to the group adapter from the latest bindData. Before bindData runs, the
     * adapter is null and nothing happens.
     */
    override fun bind(any: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        adapterGroup?.update(data)
    }
    override fun setViews() {
        // Switches the scroller between its saved height and the full screen height
        registerEvent("event_soft"){
            // A payload that is not an Int counts as 0, which restores the saved height.
            var data = it as? Int ?: 0
            val rl = rv?.findViewById<RelativeLayout>(R.id.rL_scroller)
            val lp = rl?.layoutParams
            if (data == 0) {
                lp?.height = lastHeight
            } else {
                lastHeight = lp?.height ?: 0
                lp?.height = SystemTool.getScreenHeight()
            }
            rv?.findViewById<RelativeLayout>(R.id.rL_scroller)?.layoutParams = lp
        }
    }
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        // Created on first call and reused after that. The context must be an Activity, or the
        // cast throws.
        if (ugcPresenter == null) {
            ugcPresenter = UGCBrowsePresenter(context as Activity)
        }
        return ugcPresenter as IPresenter<IBaseView<IBaseModel>>
    }


    fun bindData(story: Story?) {
        rv?.findViewById<TextView>(R.id.tv_tag)!!.text = story?.storyInfo?.tags
        // Adds the one-shot listener that collapses long content before it is drawn.
        rv?.findViewById<TextView>(R.id.tv_content)?.viewTreeObserver?.addOnPreDrawListener(observer)
        rv?.findViewById<LinearLayout>(R.id.rl_tag)!!.visible((story?.storyInfo?.tags?.length ?: 0) > 0)

        rv?.findViewById<RecyclerView>(R.id.rv_union)!!.visible(story?.getUnionList()?.size ?: 0 > 0)
        rv?.findViewById<RecyclerView>(R.id.rv_group)!!.visible( story?.getGroupList()?.size ?: 0 > 0 )
        val adapterUnion = context?.let { UnionAdapter(it) }
        RecyclerViewUtil.initHorizontal(context, rv?.findViewById(R.id.rv_union), adapterUnion)
        adapterUnion?.bindData(story?.getUnionList())
        // A new group adapter is made on each call and kept, so bind() can update this one.
        adapterGroup = context?.let { GroupAdapter(it) }
        RecyclerViewUtil.initHorizontal(context, rv?.findViewById(R.id.rv_group), adapterGroup)
        adapterGroup?.bindData(story?.getGroupList(), 1)
        // One IM request per group. These are sent only if getControPresenter has already created
        // the presenter.
        story?.getGroupList()?.forEach {
            ugcPresenter?.getGroupIM(it.groupId)
        }

        // Only items of type 0 are text. If several exist, the last one's content stays shown.
        story?.storyInfo?.res?.forEach {
            if (it.type == 0) {
                rv?.findViewById<TextView>(R.id.tv_content)?.text = it.content
            }
        }

        rv?.findViewById<TextView>(R.id.tv_more_content)?.qdClick {
            val tv = (this as TextView)
            val tvContent = rv?.findViewById<TextView>(R.id.tv_content)!!
            // More than two lines means the text is expanded, so it collapses to two and shows the
            // "more" label. Otherwise it expands without limit and shows the shrink label.
            if (tvContent.lineCount > 2) {
                tvContent.setLines(2)
                tv.text = tv.resources.getString(R.string.ugc_content_more)
            } else {
                tvContent.maxLines = Int.MAX_VALUE
                tv.text = tv.resources.getString(R.string.shrink)
            }
        }
    }

    private fun removeEvent() {
        rv!!.findViewById<TextView>(R.id.tv_content)?.viewTreeObserver?.removeOnPreDrawListener(observer)
    }
}
