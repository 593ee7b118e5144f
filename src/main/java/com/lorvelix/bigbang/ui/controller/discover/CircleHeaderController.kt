/*
 * Shows a horizontal strip of circle entries inside the host view from BaseViewController.
 * setViews creates a CircleHeaderAdapter, attaches it to the circle_mine RecyclerView with a click
 * handler, and asks the presenter for the user's circles. Later, bind sets the strip height and
 * passes the UnionInfo list to the adapter. The presenter is created lazily by getControPresenter,
 * so setViews can only issue its request if that method has already run.
 */
package com.lorvelix.bigbang.ui.controller.discover

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.im.model.UnionInfo
import com.lorvelix.bigbang.ui.activity.circle.CircleMineListActivity
import com.lorvelix.bigbang.ui.adapter.CircleHeaderAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.presenter.CircleContentPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.SystemTool

import org.jetbrains.anko.startActivity

class CircleHeaderController(viewGroup:ViewGroup):BaseViewController(viewGroup), IRecyclerListener {

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    /**
     * Stays null until getControPresenter first runs; setViews calls it null-safely, so the circle
     * request is skipped while it is still null.
     */
    var headerPresenter:CircleContentPresenter?=null
    var mAdapter:CircleHeaderAdapter?=null

    /**
     * Builds the presenter on the first call and returns that same instance on every later call,
     * cast to the generic presenter type the base class works with.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if(headerPresenter==null){
            headerPresenter= CircleContentPresenter()
        }
        return headerPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun bind(title: String?, model: IBaseModel?, listData: MutableList<Any>?) {
        // Converts 100dp to pixels so the strip keeps one physical height across screen densities;
        // getRv must be non-null here or the !! throws.
        getRv()!!.layoutParams.height=SystemTool.dip2px(context,100f)
        // listData is cast to a UnionInfo list; if setViews has not created mAdapter yet, the data
        // is silently dropped.
        mAdapter?.bindData(listData as MutableList<UnionInfo>)
    }

    override fun setViews() {
        mAdapter = CircleHeaderAdapter(context)
        RecyclerViewUtil.initHorizontal(context,getRv()?.findViewById<RecyclerView>(R.id.circle_mine), mAdapter)

        mAdapter?.setOnItemClickListener(object :ItemClickViewListener{
            override fun onItemClick(position: Int, dta: Any?) {
                 // view type 1 opens the list of the user's own circles
                 if(mAdapter?.getItemViewType(position)==1){
                     context?.startActivity<CircleMineListActivity>()
                 }else {
                     ToastUtils.show("mData==$dta")
                 }
            }
        })
        // Runs after the adapter and its click listener exist, so results that come back through
        // bind find an adapter ready to take them.
        headerPresenter?.getMyCircleList(0,10)
    }

}
