/*
 * Binds a list of image folders to RecyclerView rows, each showing the folder name, a thumbnail of
 * its first image and the image count. The adapter keeps the list it was given, and refreshData
 * refills that same list in place before redrawing every row. A row click reports its position to
 * whichever listener is stored at the moment of the click.
 */
package com.lorvelix.bigbang.common.imageselector.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadGif
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.imageselector.model.ImageFolderInfo
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener

class ImageFolderAdapter(var mData: MutableList<ImageFolderInfo>) : RecyclerView.Adapter<ImageFolderAdapter.ImageHolder>() {

    var mListener: ItemClickViewListener? = null

    /**
     * Clears and refills the list object the adapter already holds, so any caller keeping a
     * reference to mData sees the new contents. notifyDataSetChanged then rebinds every visible
     * row.
     */
    fun refreshData(data: MutableList<ImageFolderInfo>) {
        this.mData.clear()
        this.mData.addAll(data)
        this.notifyDataSetChanged()
    }

    fun setItemListener(listener: ItemClickViewListener?) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_image_item_folder, null))
    }

    override fun getItemCount(): Int {
        return this.mData.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val homeView = holder.itemView ?: return
        val itemData = this.mData[position]
        val images = itemData.images
        // A folder whose images list is null gets no name, thumbnail or count set here, only the
        // click listener below.
        if (images != null) {
            homeView.findViewById<TextView>(R.id.picker_tv_name)?.text = itemData.name
            if (!images.isEmpty() && images.size > 0) {
                val path = images[0].path
                // The suffix check is case-sensitive, so only paths ending in lowercase "gif" go
                // through loadGif.
                if (path.endsWith("gif")) {
                    homeView.findViewById<ImageView>(R.id.picker_iv_first)?.loadGif(path)
                }else{
                    homeView.findViewById<ImageView>(R.id.picker_iv_first)?.loadImage(path)
                }
                homeView.findViewById<TextView>(R.id.picker_tv_number)?.text = images.size.toString()
            } else {
                homeView.findViewById<TextView>(R.id.picker_tv_number)?.text = "0"
            }
        }
        // The position is captured when the row is bound, while mListener is read at click time. A
        // listener set after binding still receives clicks.
        homeView.setOnClickListener {
            mListener?.onItemClick(position)
        }
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

}
