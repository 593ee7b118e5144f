/*
 * Holds one user's group membership record parsed by Gson, mapping snake_case JSON keys onto
 * properties.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor Gson can use; keys
 * missing from the JSON stay empty strings or zero.
 */
data class UserGroupInfo(
        @SerializedName("apply_expires")
        val applyExpires: String = "",
        @SerializedName("ctime")
        val ctime: String = "",
        @SerializedName("group_id")
        val groupId: String = "",
        @SerializedName("join_method")
        val joinMethod: String = "",
        @SerializedName("online_time")
        val onlineTime: String = "",
        @SerializedName("role")
        val role: Int = 0,
        @SerializedName("uid")
        val uid: String = ""
)
