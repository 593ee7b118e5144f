/*
 * Shows a caller-supplied list of groups for picking one, reusing the list, adapter and presenter
 * plumbing of GroupListController. setViews builds the adapter once, turns off pull-to-refresh and
 * load-more, and fills the list from the constructor's groups instead of loading pages. setDialog
 * should be called before any item is clicked, so that a click, after the parent's handling,
 * closes the held dialog.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.adapter.GroupListAdapter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 相册选择群组
 */
class GroupAlbumController(
    var activity: FragmentActivity,
    var mGroupType: String?,
    var groups: MutableList<GroupInfoModel>
) :
    GroupListController(activity, mGroupType) {

    var mDialog: CommonFragmentDialog? = null

    override fun setViews() {

        context?.apply {
            // The adapter is built only when null, so repeated setViews calls keep one adapter and
            // register the item listener once.
            if (mAdapter == null) {
                mListData = mutableListOf()
                mAdapter = GroupListAdapter(this, mGroupType, mListData)
                mAdapter?.setItemListener(this@GroupAlbumController)
                RecyclerViewUtil.init(this, rv.findViewById<RecyclerView>(R.id.group_list_recycler_view), mAdapter)
                initListener()
            }

            if (mListPresenter == null) {
                getControPresenter()
            }

            // Refresh and load-more are off because the rows come wholly from groups, not from
            // paged requests.
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableRefresh(false)
            rv.findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.setEnableLoadMore(false)

            // Runs on every setViews, so the list always shows the current groups.
            mAdapter?.refreshData(groups)
            getVisibleItem(rv.findViewById<RecyclerView>(R.id.group_list_recycler_view)?.layoutManager)
        }
    }

    fun setDialog(dialog: CommonFragmentDialog?) {
        mDialog = dialog
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        mDialog?.apply {
            // Dismisses only while the dialog is added; when it is not attached, the click does
            // nothing beyond the parent's handling.
            if (this.isAdded) dismiss()
        }
    }

}
