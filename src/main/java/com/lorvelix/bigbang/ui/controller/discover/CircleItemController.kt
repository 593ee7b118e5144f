/*
 * Sets up one discover card in the host view from BaseViewController. setViews lays out the
 * story_recycle list horizontally with a CircleDiscoverItemAdapter. bindData loads the given image
 * address into the circle avatar and fills the name, owner, member count and post count labels
 * with fixed text.
 */
package com.lorvelix.bigbang.ui.controller.discover

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.adapter.CircleDiscoverItemAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import android.widget.TextView

class CircleItemController(viewGroup: ViewGroup) : BaseViewController(viewGroup), IRecyclerListener {
    private lateinit var adapter:CircleDiscoverItemAdapter

    override fun setViews() {
        getRv()?.apply {
             adapter= CircleDiscoverItemAdapter(context)
             RecyclerViewUtil.initHorizontal(context,findViewById<RecyclerView>(R.id.story_recycle),adapter)
             // Nested scrolling is turned off so this horizontal list does not join its parent's
             // nested scroll handling.
             findViewById<RecyclerView>(R.id.story_recycle)?.isNestedScrollingEnabled=false
        }
    }

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    fun bindData(data:String){
        getRv()?.apply {
             findViewById<TextView>(R.id.tv_circle_name)?.text ="开往幼儿园的立车"
             // The data argument is used only as the avatar image address; the labels below do not
             // depend on it.
             findViewById<RoundImageView>(R.id.circle_avatar)?.loadImage(data)
             findViewById<TextView>(R.id.tv_circle_own_name).text ="老司机莫克里斯"
             findViewById<TextView>(R.id.tv_number_circle).text ="250人加入"
             findViewById<TextView>(R.id.tv_count_content).text ="110条新帖"
        }
    }

}
