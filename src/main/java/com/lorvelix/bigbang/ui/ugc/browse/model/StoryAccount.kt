/*
 * Gson-bound account tied to a story, holding string profile fields and an integer relation that
 * defaults to zero.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class StoryAccount(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("relation")
    val relation: Int = 0,
    @SerializedName("uid")
    val uid: String = ""
)
