/*
 * Gson-bound lists of group and union ids plus an integer toUser value.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements java.io.Serializable, so instances can pass through Java object serialization.
 */
data class SendTo(
    @SerializedName("group_ids")
    val groupIds: List<String> = listOf(),
    @SerializedName("union_ids")
    val unionIds: List<String> = listOf(),
    @SerializedName("to_user")
    val toUser: Int = 0
) : Serializable
