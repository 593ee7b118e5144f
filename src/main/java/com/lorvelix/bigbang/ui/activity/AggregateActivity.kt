/*
 * Shows a two-tab screen whose pages are obtained through mPageViewProvider, which delegates to
 * getPagerView. Each page controller built there observes the activity lifecycle and is stored by
 * position in listeners. Every tab selection tells each stored controller whether its position is
 * now selected. One touch listener handles the back and more buttons, and the more button opens a
 * one-item report dialog.
 */
package com.lorvelix.bigbang.ui.activity

import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.group.GroupListController
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.flycotablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.layout_activity_aggregate.*

class AggregateActivity :BaseActivity(), ActionDialog.DialogActionListener,OnTabSelectListener{

    private var mAdapter:ContentPageAdapter? =null
    // Keyed by page position. A later getPagerView call for the same position replaces the earlier
    // entry.
    private val listeners  = HashMap<Int,ITabSelect>()

    private val mPageViewProvider = object :IPagerViewProvider{
        override fun getView(position: Int) = this@AggregateActivity.getPagerView(position)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_aggregate;
    }

    override fun initViews() {
        initListener()
        aggregate_tv_title.drawLeft(R.mipmap.ic_group_cover_topic)
        initTabLayout()
        // Posted, so selecting tab 0 runs after initViews returns and after the pager is bound.
        aggregate_tab_layout?.post {
            aggregate_tab_layout?.currentTab = 0
        }
    }
    private fun initListener() {
        aggregate_iv_back?.setOnTouchListener(mTouchListener)
        aggregate_iv_more?.setOnTouchListener(mTouchListener)
    }
    //初始化标签栏
    private fun initTabLayout(){
        // Order must match getPagerView: index 0 is the group list and index 1 the story list.
        val tabArray = arrayOf(getString(R.string.txt_group), getString(R.string.txt_story))
        mAdapter = ContentPageAdapter(tabArray, mPageViewProvider)
        aggregate_vp?.adapter =mAdapter
        aggregate_tab_layout?.setViewPager(aggregate_vp)
        aggregate_tab_layout?.setOnTabSelectListener(this)
    }
    override fun onTabReselect(position: Int) {}

    // Example: with pages 0 and 1 stored, selecting 1 calls onTabSelect(false) on page 0 and
    // onTabSelect(true) on page 1. Pages not yet built are not told.
    override fun onTabSelect(position: Int) {
        for(entry in listeners.entries){
            val  key =entry.key
            entry.value.onTabSelect(key == position)
        }
    }

    override fun bind(type: String?, data: IBaseModel?, listData: List<Any?>?) {}

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? =null

    override fun onDialogActionBack(position: Int, data: Any?) {}

    fun getPagerView(position: Int):View{
        var layout1:BaseTabViewController
        // Any position other than 0 yields the UGC list, built with argument 100.
        if(position == 0){
            layout1 = GroupListController(this,"group_type_hot","nearby")
        }else{
            layout1 = UGCListController(this,100)
        }
        // The controller receives lifecycle events; its entry in listeners lets it receive tab
        // changes.
        lifecycle.addObserver(layout1)
        listeners[position] = layout1
        // The page view is the controller's rv itself.
        return  layout1.rv
    }
    var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            // Views other than the two buttons are ignored.
            when (view?.id) {
                R.id.aggregate_iv_back -> finish()
                R.id.aggregate_iv_more -> {
                    val actionLs = ArrayList<CommonDialogInfo>()
                    // The single report entry has id 1, but onDialogActionBack ignores every
                    // choice.
                    actionLs.add(CommonDialogInfo(1, getString(R.string.txt_report)))
                    ActionDialog(this@AggregateActivity, actionLs, this@AggregateActivity).show()
                }
            }
        }
    }
}
