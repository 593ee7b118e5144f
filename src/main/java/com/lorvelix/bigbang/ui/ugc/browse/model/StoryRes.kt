/*
 * Describes one story resource: content, integer type, width, height, ratio and check_md5, plus an
 * ext map of Long values keyed by string, all defaulting to empty or zero.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class StoryRes(
    @SerializedName("check_md5")
    val checkMd5: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("ratio")
    val ratio: Float = 0f,
    @SerializedName("type")
    val type: Int = 0,

    @SerializedName("width")
    val width: Int = 0,

    @SerializedName("height")
    val height: Int = 0,

    @SerializedName("ext")
    val ext: MutableMap<String,Long> = mutableMapOf()
)
