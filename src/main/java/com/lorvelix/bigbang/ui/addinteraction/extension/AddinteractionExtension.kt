/*
 * Converts a picked ImageInfo into a DragBean: gif and image map to type 1, and video maps to type
 * 2 with its duration and video path. Any other type keeps the bean's default values.
 */
package com.lorvelix.bigbang.ui.addinteraction.extension

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.ui.adapter.createimage.DragBean

fun ImageInfo.toDragBean(): DragBean {
    val dragBean = DragBean(this.path)
    dragBean.imageInfo = this
    when (this.type) {
        "gif", "image" -> {
            dragBean.type = 1
            // This is float division, so a height of 1080 and a width of 1920 give 0.5625.
            dragBean.res_ratio = height.toFloat() / width
        }
        "video" -> {
            dragBean.type = 2
            dragBean.duration = duration
            dragBean.res_ratio = height.toFloat() / width
            dragBean.videoPath = videoPath
        }
    }
    return dragBean
}
