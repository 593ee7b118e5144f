/*
 * Gson fills four lists of string ids from snake_case JSON keys into camelCase properties.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * Each parameter has a default, so keys missing from the JSON stay empty lists; only goodStoryIds
 * can be changed in place.
 */
data class UserRecord(
        @SerializedName("comment_comment_ids") val commentCommentIds: List<String> = listOf(),
        @SerializedName("comment_story_ids") val commentStoryIds: List<String> = listOf(),
        @SerializedName("good_comment_ids") val goodCommentIds: List<String> = listOf(),
        @SerializedName("good_story_ids") val goodStoryIds: MutableList<String> = mutableListOf()
)
