/*
 * Gson reads four string fields from JSON, mapping union_id to unionId; any missing key keeps an
 * empty string.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class UserUnionInfo(
        @SerializedName("ctime") val ctime: String = "",
        @SerializedName("role") val role: String = "",
        @SerializedName("uid") val uid: String = "",
        @SerializedName("union_id") val unionId: String = ""
)
