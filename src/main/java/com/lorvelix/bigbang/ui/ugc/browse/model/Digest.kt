/*
 * Wraps the mutable "digest_res" list of StoryRes entries, empty by default.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class Digest(
    @SerializedName("digest_res")
    var digestRes: MutableList<StoryRes> = mutableListOf()
)
