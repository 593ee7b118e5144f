/*
 * Shows exactly three discover cells: image, text, and text with image. getItemViewType maps
 * positions 0, 1 and 2 to types 1, 2 and 3. Each holder resizes its cell to a third of the screen
 * width after 60dp is taken off, with the height kept at 105:155. Binding fills the cells with
 * fixed image URLs and fixed text. bindData stores a list and refreshes, but binding never reads
 * data, and the count stays 3.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.utils.SystemTool

class CircleDiscoverItemAdapter(var mContext: Context?) : RecyclerView.Adapter<CircleDiscoverItemAdapter.ContentHolder>() {
    var data:MutableList<String> = mutableListOf()
    /**
     * For example, on a 1080px screen at density 3, 60dp is 180px, so each cell is (1080 - 180) /
     * 3 = 300px wide.
     */
    private var width = (SystemTool.getScreenWidth() - SystemTool.dip2px(mContext, 60f)) / 3;
    // item height keeps a 105:155 aspect ratio to the width
    private var height = (width * 1f / 105 * 155).toInt();
    /**
     * With a 300px width, 12dp (36px) is subtracted to give 264px. The text-plus-image cell uses
     * this value as its image height.
     */
    private var offsetWidth = width - SystemTool.dip2px(mContext, 12f);

    companion object {
        const val TYPE_VIDEO = 1
        const val TYPE_TEXT = 2
        const val TYPE_BOTH = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        return when (viewType) {
            TYPE_VIDEO -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_discover_image_item)
                ContentHolder(view)
            }
            TYPE_TEXT -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_discover_text_item)
                return ContentHolder(view)
            }
            TYPE_BOTH -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_discover_ugc_item)
                return ContentHolder(view)
            }
            else -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_discover_text_item)
                ContentHolder(view)
            }
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Setting these values overrides the layout file's size, so all three cell types share
            // the same width and height.
            itemView.layoutParams.width = width
            itemView.layoutParams.height = height
        }

    }


    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView
        if (itemView != null) {
            when (getItemViewType(position)) {
                TYPE_VIDEO -> {
                    val id: RoundImageView = itemView.findViewById(R.id.image_content)
                    id.loadImage("https://cdn.example/group/avatar/4.jpg")

                }
                TYPE_TEXT -> {

                    val id: TextView = itemView.findViewById(R.id.tv_content)
                    id.text = "我是一只小白兔，白又白,两只耳朵竖起来，来来来，看看看"
                }
                TYPE_BOTH->{
                    val id: TextView = itemView.findViewById(R.id.tv_content)
                    id.text = "只有我一个人为乔碧萝殿下的美貌倾倒了吗？"
                    val image:RoundImageView=itemView.findViewById(R.id.image_content)
                    // This makes the image shorter than the cell. With a 300px width, the image is
                    // 264px tall inside a cell about 442px tall (300 * 155 / 105, truncated).
                    image.layoutParams.height=offsetWidth
                    val id1: RoundImageView = itemView.findViewById(R.id.image_content)
                    id1.loadImage("https://cdn.example/group/avatar/5.jpg")

                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at 3, so only types 1 to 3 ever occur, and the else layout branch is
        // not reached.
        return 3
    }
    fun bindData(list: List<String>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return position+1
    }
}
