/*
 * Hands back an image result as either a remote url or a local file path.
 */
package com.lorvelix.bigbang.ui.listener

interface IImageBackListener {

    fun backHttpImage(imageUrl: String)

    fun backLocalImage(imagePath: String)

}
