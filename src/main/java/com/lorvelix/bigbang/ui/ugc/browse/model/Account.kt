/*
 * Gson model of a user account under the serialized names shown; every field defaults to an empty
 * string.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class Account(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("uid")
    val uid: String = ""
)
