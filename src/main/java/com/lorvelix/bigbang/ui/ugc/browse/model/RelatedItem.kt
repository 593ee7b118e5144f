/*
 * Gson-bound record of a related entry, mapping snake_case JSON keys such as "story_id" onto
 * string properties.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * All properties have defaults, so Kotlin also generates a no-argument constructor.
 */
data class RelatedItem(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("group_id")
    val groupId: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("story_id")
    val storyId: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("union_id")
    val unionId: String = ""
)
