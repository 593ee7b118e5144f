/*
 * Holds one user's profile as read from JSON by Gson, with each snake_case key bound to a
 * camelCase property through its SerializedName annotation.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, including the counts, coordinates, timestamps and flags, so a caller
 * that needs a number or a boolean has to parse it. Because every constructor parameter has a
 * default, Kotlin also generates a no-argument constructor, which Gson uses, so a key absent from
 * the JSON leaves that field at its declared default. Being a data class, equals, hashCode and
 * copy cover all of the fields.
 */
data class UserInfo(
        @SerializedName("anti_spam")
    val antiSpam: String = "",
        @SerializedName("astro")
    val astro: String = "",
        @SerializedName("audit_avatar")
    val auditAvatar: String = "",
        @SerializedName("audit_nickname")
    val auditNickname: String = "",
        @SerializedName("audit_stat")
    val auditStat: String = "",
        @SerializedName("avatar")
    val avatar: String = "",
        @SerializedName("bg_id")
    val bgId: String = "",
        @SerializedName("birthday")
    val birthday: String = "",
        @SerializedName("city")
    val city: String = "",
        @SerializedName("ctime")
    val ctime: String = "",
        @SerializedName("fans_num")
    val fansNum: String = "",
        @SerializedName("follow_num")
    val followNum: String = "",
        @SerializedName("gender")
    val gender: String = "",
        @SerializedName("geo_lat")
    val geoLat: String = "",
        @SerializedName("geo_lng")
    val geoLng: String = "",
        @SerializedName("good_num")
    val goodNum: String = "",
        @SerializedName("group_id")
    val groupId: String = "",
        @SerializedName("group_num")
    val groupNum: String = "",
        @SerializedName("is_certificate")
    val isCertificate: String = "",
        @SerializedName("nickname")
    val nickname: String = "",
        @SerializedName("province")
    val province: String = "",
        @SerializedName("reg_steps")
    val regSteps: String = "",
        @SerializedName("status")
    val status: String = "",
        @SerializedName("story_num")
    val storyNum: String = "",
        @SerializedName("uid")
    val uid: String = "",
        @SerializedName("unlock_time")
    val unlockTime: String = "",
        @SerializedName("user_type")
    val userType: String = ""
)
