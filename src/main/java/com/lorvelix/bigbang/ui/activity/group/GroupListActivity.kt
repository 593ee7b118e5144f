/*
 * Shows a list of groups for a tag passed in the "tag" extra, and uses that tag as the page title.
 * initViews builds a GroupListController, adds its view to the container and registers it as a
 * lifecycle observer, then hands it the tag.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.view.ViewGroup

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.ui.controller.group.GroupListController

import kotlinx.android.synthetic.main.layout_activity_group_list.*

class GroupListActivity : BaseTitleActivity() {

    /**
     * 列表控制器
     */
    private lateinit var mListController: GroupListController
    // Null when the extra is absent; the value is passed unchanged to both the controller and the
    // title handler.
    private var mGroupTag:String? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_group_list
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun getPresenter(): Nothing? {
        return null
    }

    override fun initViews() {

        // The controller starts with the hot-group type, and the tag is applied afterwards through
        // setListTag.
        mListController = GroupListController(this, "group_type_hot")
        group_list_container?.addView(mListController.rv)
        lifecycle.addObserver(mListController)

        mGroupTag = intent?.getStringExtra("tag")
        mListController.setListTag(mGroupTag)
    }

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        handler?.setTitle(mGroupTag)
    }

}
