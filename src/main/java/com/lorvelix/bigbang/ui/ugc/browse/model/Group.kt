/*
 * Describes a group as parsed from JSON: its id, owner uid, coordinates, place fields and member
 * count all arrive as strings, and group_type is the only annotated Int.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.im.model.UserInfoModel
import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("group_id")
    val groupId: String = "",
    @SerializedName("group_lat")
    val groupLat: String = "",
    @SerializedName("group_lng")
    val groupLng: String = "",
    @SerializedName("group_type")
    val groupType: Int = 0,
    @SerializedName("location")
    val location: String = "",
    @SerializedName("location_type")
    val locationType: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("poi")
    val poi: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("members_num")
    val membersNum: String = "",
    var lineNum: Int = 0,
    var liveMode: Int = 0,
    var voiceCount: List<UserInfoModel>? = mutableListOf()
)
