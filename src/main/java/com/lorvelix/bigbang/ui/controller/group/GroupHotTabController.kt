/*
 * Hot-groups tab with a horizontal strip of tags, built from the cached config, above two
 * containers: one for a sort view and one for a group list. setViews builds the tag list first,
 * then the title adapter over it, then creates the sort and list child controllers, registers them
 * with the activity lifecycle and subscribes to location refreshes. Tapping the sort tag shows the
 * sort container. Any other tag shows the list container and points the list at "nearby" or at
 * that tag. A location refresh selects the tag at index 1 and switches the list to nearby.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.itemdecoration.GroupHotItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.GroupHotAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.HotTagModel
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 群tab
 */
class GroupHotTabController(var activity: FragmentActivity) : BaseTabViewController(activity), ItemClickViewListener, EventDispatcher.ObserverListener {

    /**
     * SHOW_SORT is both a HotTagModel type and a container key; SHOW_LIST is only a container key.
     */
    companion object {
        const val SHOW_SORT = "sort"
        const val SHOW_LIST = "list"
    }

    private var mTitleAdapter: GroupHotAdapter? = null
    /**
     * These are set only in initView, and only when context is non-null. onItemClick and callback
     * read mListController, so they must not run before that, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGroupHotData: MutableList<HotTagModel>
    private lateinit var mSortController: GroupSortController
    private lateinit var mListController: GroupListController

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_hot
    }

    override fun setViews() {
        initView()
    }

    private fun initView() {
        context?.apply {
            mGroupHotData = mutableListOf()
            // The tags are filled before the adapter is created over the same list, so the first
            // layout already shows them.
            getHotSort()

            mTitleAdapter = GroupHotAdapter(mGroupHotData, this@GroupHotTabController)
            RecyclerViewUtil.initHorizontal(this, rv.findViewById<RecyclerView>(R.id.group_hot_recycler_title), mTitleAdapter)
            rv.findViewById<RecyclerView>(R.id.group_hot_recycler_title)?.addItemDecoration(GroupHotItemDecoration())

            mSortController = GroupSortController(activity, rv.findViewById<FrameLayout>(R.id.group_hot_sort_container))
            // Registering each child as a lifecycle observer lets it follow the activity's
            // lifecycle events.
            activity.lifecycle.addObserver(mSortController)
            mListController = GroupListController(activity, "group_type_hot")
            // The list controller's root view is placed inside the list container.
            rv.findViewById<FrameLayout>(R.id.group_hot_list_container)?.addView(mListController.rv)
            activity.lifecycle.addObserver(mListController)

            EventDispatcher.getInstance().observer("event_refresh_location", activity, this@GroupHotTabController)
        }
    }

    private fun getHotSort() {
        // If the config or res_info is null, no tags are added and the strip stays empty.
        val model = CommonCache.getInstance().configModel
        val content_hot_types_tags = model?.res_info?.content_hot_types_tags

        // The order of the adds fixes each tag's position: sort first, then nearby if shown, then
        // the hot tags. With both sort and nearby present, nearby is index 1; without sort, nearby
        // is index 0 and index 1 is the first hot tag.
        content_hot_types_tags?.apply {

            // 排序
            types?.run { mGroupHotData.add(HotTagModel(text, SHOW_SORT)) }

            // 附近
            nearby_group?.apply {
                // The nearby tag is added only when is_show equals 1.
                if (is_show?.toInt() == 1) {
                    mGroupHotData.add(HotTagModel(text, "nearby"))
                }
            }
            // 标签
            hot_tag_list?.forEach {
                // Hot tags use the one-argument constructor, so a click sends them to the else
                // branch.
                mGroupHotData.add(HotTagModel(it.tag))
            }
        }
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        data?.apply {
            data as HotTagModel
            if (data.type == SHOW_SORT) {
                changeContainer(SHOW_SORT)
            } else {
                changeContainer(SHOW_LIST)
                // The nearby tag sends the literal "nearby"; every other tag sends its own tag
                // value.
                when (data.type) {
                    "nearby" -> mListController.setListTag("nearby")
                    else -> mListController.setListTag(data.tag)
                }
            }
        }
    }

    /**
     * Each branch sets both containers, so only one is visible at a time. Every change is also
     * reported to the GrowingIO SDK through VdsAgent.
     */
    private fun changeContainer(show: String) {
        if (SHOW_SORT == show) {
            rv.findViewById<FrameLayout>(R.id.group_hot_sort_container)?.apply {
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            }
            rv.findViewById<FrameLayout>(R.id.group_hot_list_container)?.apply {
                visibility = View.GONE
                VdsAgent.onSetViewVisibility(this, View.GONE)
            }
        } else {
            rv.findViewById<FrameLayout>(R.id.group_hot_sort_container)?.apply {
                visibility = View.GONE
                VdsAgent.onSetViewVisibility(this, View.GONE)
            }
            rv.findViewById<FrameLayout>(R.id.group_hot_list_container)?.apply {
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            }
        }
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun callback(event: String?, obj: Any?) {
        when (event) {
            "event_refresh_location" -> {
                // A tab that is not visible ignores the event, so a background tab is not
                // switched. setSelect(1) assumes nearby sits at index 1.
                if (isVisible) {
                    mTitleAdapter?.setSelect(1)
                    mListController.setListTag("nearby")
                    changeContainer(SHOW_LIST)
                }
            }
        }
    }
}
