/*
 * Fills a sharing panel from a Story: tag and time text, plus horizontal lists of unions and
 * groups that are shown only when non-empty. bindData asks the lazily created presenter for group
 * IM data for each group, and bind receives the results and passes them to the stored group
 * adapter. Requests are sent only if getControPresenter has run first, and bind has an effect only
 * after bindData has created the group adapter.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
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
import com.lorvelix.bigbang.ui.ugc.browse.extension.showTime
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class SendToController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    private var ugcPresenter: UGCBrowsePresenter? = null
    /**
     * Unlike the union adapter, this one is kept as a field because bind must reach it later.
     */
    private var adapterGroup: GroupAdapter? = null
    override fun setViews() {}

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (ugcPresenter == null) {
            ugcPresenter = UGCBrowsePresenter(context as Activity)
        }
        return ugcPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    fun bindData(data: Story?, context: Context) {
        // Each lookup uses !!, so rv must already hold every one of these views; a missing id
        // throws.
        rv?.findViewById<TextView>(R.id.tv_tag)!!.text = data?.storyInfo?.tags
        rv?.findViewById<TextView>(R.id.tv_time)!!.text = data?.storyInfo?.ctime?.showTime(context)
        rv?.findViewById<LinearLayout>(R.id.rl_tag)!!.visible(!data?.storyInfo?.tags.isNullOrEmpty())
        // With a null Story, both counts fall back to 0, so both lists are hidden.
        rv?.findViewById<RecyclerView>(R.id.rv_union)!!.visible((data?.getUnionList()?.size ?: 0) > 0)
        rv?.findViewById<RecyclerView>(R.id.rv_group)!!.visible((data?.getGroupList()?.size ?: 0) > 0)
        val adapterUnion = UnionAdapter(context)
        RecyclerViewUtil.initHorizontal(context, rv?.findViewById(R.id.rv_union), adapterUnion)
        adapterUnion.bindData(data?.getUnionList())
        adapterGroup = GroupAdapter(context)
        RecyclerViewUtil.initHorizontal(context, rv?.findViewById(R.id.rv_group), adapterGroup)
        adapterGroup?.bindData(data?.getGroupList())
        // Sends one request per group, and no request at all while ugcPresenter is still null.
        data?.getGroupList()?.forEach {
            ugcPresenter?.getGroupIM(it.groupId)
        }
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        adapterGroup?.update(data)
    }
}
