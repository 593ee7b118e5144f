/*
 * Sizes the image view inside a rich-editor image holder from the item's width and res_ratio, then
 * loads the item's content into it. res_ratio is used as height divided by width. Image and video
 * items are fitted to the screen width minus 16dp by different rules. All three methods live on
 * the companion, so they are called without an instance.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.widget.ImageView
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.drawLeft as drawLeftExt
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.common.view.xrichedito.XCRichEditorAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.dp2px
import com.lorvelix.bigbang.ui.ugc.browse.extension.setUrl
import com.lorvelix.utils.SystemTool

class UGCUtlis{
    companion object{
        fun setImageViewHolder(itemData: EditItem, holder: XCRichEditorAdapter.ImageViewHolder) {
                val editImageView = holder.itemView.findViewById<ImageView>(R.id.img_show)
                val params = editImageView.layoutParams
                //计算最大宽度
                val maxWidth = SystemTool.getScreenWidth().toFloat()-editImageView.dp2px(16)
                editImageView.let { view ->
                    if (itemData.width > maxWidth ){
                        params.width =
                                maxWidth.toInt()
                    }else{
                        val ratio = maxWidth/view.dp2px(375)
                        params.width =
                                (itemData.width*ratio).toInt()
                    }
                }
                // The height always follows the chosen width, e.g. 733 × 0.75 gives 549.
                params.height = (params.width * itemData.res_ratio).toInt()
                editImageView.layoutParams = params
                itemData.content?.setUrl(editImageView)

        }

    fun setVideoViewHolder(itemData: EditItem, holder: XCRichEditorAdapter.ImageViewHolder){
        val mImageView = holder.itemView.findViewById<ImageView>(R.id.img_show)

        val params = mImageView.layoutParams
        //计算最大宽度
        var maxWidth = SystemTool.getScreenWidth().toFloat()-mImageView.dp2px(16)
        // Caps the video height at 258dp (774px at density 3). With maxWidth 1032 and res_ratio
        // 1.5, the height 1548 is too tall, so the height becomes 774 and the width 516. With
        // res_ratio 0.5 the size is 1032 × 516.
        val maxHeight = mImageView.dp2px(258)
        (maxWidth*itemData.res_ratio>maxHeight).let { result ->
            if (result){
                params.height = maxHeight
                params.width = (params.height/itemData.res_ratio).toInt()
            }else{
                params.width = maxWidth.toInt()
                params.height = (maxWidth*itemData.res_ratio).toInt()
            }

        }
        mImageView.layoutParams = params
        itemData.content?.setUrl(mImageView)
    }

       fun drawLeft(textView:TextView,drawableId: Int){
           textView.drawLeftExt(drawableId)
       }

    }


}
