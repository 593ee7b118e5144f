/*
 * Computes an ImageInfo's height divided by width as a Float.
 */
package com.lorvelix.bigbang.common.extension

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo

/**
 * 计算图片的宽高比
 */
fun ImageInfo.res_ratio(): Float {
    return this.height.toFloat() / this.width.toFloat()
}
