/*
 * Extends BasePresenter through its no-argument constructor and overrides loadData.
 */
package com.lorvelix.bigbang.ui.presenter

import com.lorvelix.bigbang.base.presenter.BasePresenter

/**
 * @description 发现群
 */
class GroupDiscoverPresenter: BasePresenter() {
    override fun loadData() {
        TODO("not implemented")
    }
}
