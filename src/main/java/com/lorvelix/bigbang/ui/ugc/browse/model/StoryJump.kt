/*
 * Holds a story's digest, id and type, read by Gson from the digest, story_id and story_type keys.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class StoryJump(
    @SerializedName("digest")
    val digest: Digest = Digest(),
    @SerializedName("story_id")
    val storyId: String = "",
    @SerializedName("story_type")
    val storyType: String = ""
)
