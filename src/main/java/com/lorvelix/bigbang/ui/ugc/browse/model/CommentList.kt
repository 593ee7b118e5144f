/*
 * Parses a comment page through Gson: "list" holds the comments and "accounts" maps string keys to
 * Account records.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

data class CommentList(
    @SerializedName("accounts")
    val accounts: Map<String, Account> = mapOf(),
    @SerializedName("list")
    val list: List<Comment> = mutableListOf(),
    var commentId: Int? = 0
) : IBaseModel
