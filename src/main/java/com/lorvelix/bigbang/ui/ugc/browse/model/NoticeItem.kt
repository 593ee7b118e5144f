package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

/**
 * Description: Notice Model
 */
data class NoticeItem(
        @SerializedName("action")
        val action: String = "",
        @SerializedName("body")
        val body: Body = Body(),
        @SerializedName("request_id")
        val requestId: String = "",
        @SerializedName("type")
        val type: String = ""
)
