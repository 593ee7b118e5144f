/*
 * Carries one comment notice parsed from JSON by Gson, with each property bound to its snake_case
 * key through SerializedName.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor and absent keys
 * keep empty strings or zero; goodNum and replyUid are Int while the other ids stay String.
 */
data class NoticeComment(@SerializedName("at_uids")
                         val atUids: String = "",
                         @SerializedName("comment_id")
                         val commentId: String = "",
                         @SerializedName("content")
                         val content: String = "",
                         @SerializedName("ctime")
                         val ctime: String = "",
                         @SerializedName("good_num")
                         val goodNum: Int = 0,
                         @SerializedName("parent_comment_id")
                         val parentCommentId: String = "",
                         @SerializedName("reply_uid")
                         val replyUid: Int = 0,
                         @SerializedName("story_id")
                         val storyId: String = "",
                         @SerializedName("story_uid")
                         val storyUid: String = "",
                         @SerializedName("uid")
                         val uid: String = "")
