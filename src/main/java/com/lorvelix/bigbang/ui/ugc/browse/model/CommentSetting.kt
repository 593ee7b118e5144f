/*
 * Holds two integer comment flags from JSON; each defaults to 0 if missing.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class CommentSetting(
    @SerializedName("comment_can")
    val commentCan: Int = 0,
    @SerializedName("comment_open")
    val commentOpen: Int = 0
)
