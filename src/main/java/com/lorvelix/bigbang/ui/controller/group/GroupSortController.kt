/*
 * Shows hot content types and their tags in a two-column grid. setViews first fills a flat list
 * from the cached config, then hands it to the adapter. Header entries fill a whole row, and tag
 * entries share a row two at a time. Nothing is set up when context is null.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.adapter.GroupHotSortAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.model.GroupHotSortModel

class GroupSortController(var activity: FragmentActivity, viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    lateinit var mAdapter: GroupHotSortAdapter
    /**
     * The list holds a GroupHotSortModel(1, type) header for each type, then that type's tag
     * entries, and then one trailing GroupHotSortModel(1).
     */
    private lateinit var mListData: MutableList<GroupHotSortModel>


    override fun onCreateLayoutId(): Int? = R.layout.layout_group_hot_sort

    override fun setViews() {
        context?.apply {
            // The list must exist before getHotSortTags appends to it, and the adapter is created
            // only after the list is filled.
            mListData = ArrayList()
            getHotSortTags()
            mAdapter = GroupHotSortAdapter(this, mListData)
            val mLinearManager = GridLayoutManager(this, 2)
            rv?.findViewById<RecyclerView>(R.id.group_hot_recycler_sort)?.layoutManager = mLinearManager
            rv?.findViewById<RecyclerView>(R.id.group_hot_recycler_sort)?.adapter = mAdapter


            // View type 0 takes one of the two columns, and any other type spans both. For
            // example, a header followed by three tags gives a full row, a row of two tags and a
            // row holding one tag.
            mLinearManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (mAdapter.getItemViewType(position)) {
                        0 -> 1//span size == 1 的情况
                        else -> 2//span size == 2 的情况
                    }

                }
            }
        }
    }

    private fun getHotSortTags() {
        // If any link in this config chain is null, nothing is added, not even the trailing entry,
        // and the grid stays empty.
        CommonCache.getInstance().configModel?.res_info?.content_hot_types_tags?.types?.list?.apply {
            forEach { info ->
                mListData.add(GroupHotSortModel(1, info.type))
                info.tag_list?.forEach { model ->
                    mListData.add(GroupHotSortModel(model.tag))
                }
            }
            mListData.add(GroupHotSortModel(1))
        }
    }


    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }


}
