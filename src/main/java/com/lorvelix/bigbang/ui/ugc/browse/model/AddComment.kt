/*
 * Gson wrapper for the comment_info object, defaulting to an empty Comment.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class AddComment(
    @SerializedName("comment_info")
    val commentInfo: Comment = Comment()
)
