/*
 * Declares a BasePresenter subclass that overrides only loadData.
 */
package com.lorvelix.bigbang.ui.presenter

import com.lorvelix.bigbang.base.presenter.BasePresenter

class GroupContentPresenter : BasePresenter() {

    override fun loadData() {
        TODO("not implemented")
    }
}
