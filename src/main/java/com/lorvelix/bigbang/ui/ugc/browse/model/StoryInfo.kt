/*
 * Holds one story as Gson parses it from JSON, with each annotated property bound to the
 * snake_case key named in its SerializedName. Nested values arrive as a Digest, a SendTo, a
 * StoryRes list and an optional Account, and the class implements IBaseModel so it fits wherever
 * that interface is expected.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor and keys missing
 * from the JSON keep their defaults; commentNum, goodNum, storyType and account are var and can
 * change after parsing.
 */
data class StoryInfo(
        @SerializedName("at_uids")
        val atUids: String = "",
        @SerializedName("audit_stat")
        val auditStat: String = "",
        @SerializedName("city")
        val city: String = "",
        @SerializedName("comment_num")
        var commentNum: Int = 0,
        @SerializedName("ctime")
        val ctime: String = "",
        @SerializedName("digest")
        val digest: Digest? = null,
        @SerializedName("geo_location")
        val geoLocation: String = "",
        @SerializedName("good_num")
        var goodNum: Int = 0,
        @SerializedName("group_id")
        val groupId: String = "",
        @SerializedName("union_id")
        val unionId: String = "",
        @SerializedName("poi")
        val poi: String = "",
        @SerializedName("res")
        val res: List<StoryRes> = listOf(),
        @SerializedName("send_to")
        val sendTo: SendTo = SendTo(),
        @SerializedName("story_id")
        val storyId: String = "",
        @SerializedName("from_uid")
        val fromUid: Int = 0,
        @SerializedName("from_story_id")
        val fromStoryId: Int = 0,
        @SerializedName("story_type")
        var storyType: String = "",
        @SerializedName("tags")
        val tags: String = "",
        @SerializedName("uid")
        val uid: String = "",
        @SerializedName("view_num")
        val viewNum: String = "",
        var account: Account? = null
) : IBaseModel
