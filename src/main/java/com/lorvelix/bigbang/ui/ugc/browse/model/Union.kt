/*
 * Carries a union's avatar, name, uid and union_id strings, each left empty when its key is absent
 * from the JSON.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class Union(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("union_id")
    val unionId: String = ""
)
