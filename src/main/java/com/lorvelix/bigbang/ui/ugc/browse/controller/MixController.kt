/*
 * Shows a story's resource list through a MixAdapter on rv_mix. setViews must run before bindData,
 * which passes storyInfo.res to the adapter.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.adapter.MixAdapter
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class MixController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    private var mAdapter: MixAdapter? = null

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    override fun setViews() {
        // Without a context no adapter is made, and later bindData calls then do nothing.
        mAdapter = context?.let { MixAdapter(it) }
        RecyclerViewUtil.init(context, rv?.findViewById<RecyclerView>(R.id.rv_mix), mAdapter)
    }

    fun bindData(data: Story?) {
        // A null story or storyInfo hands null to the adapter.
        mAdapter?.bindData(data?.storyInfo?.res)
    }
}
