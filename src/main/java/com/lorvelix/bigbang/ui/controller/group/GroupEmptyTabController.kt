/*
 * Placeholder group tab that inflates layout_group_hot and does nothing else: it sets no views,
 * gives no presenter, and ignores visibility changes and bound data.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController

/**
 * 群tab
 */
class GroupEmptyTabController(var activity: FragmentActivity) : BaseTabViewController(activity) {

    /**
     * Uses the same layout as the hot tab, but none of its containers are filled.
     */
    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_hot
    }

    override fun setViews() {
    }

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

}
