/*
 * Gathers one story payload bound by Gson: the story info, its account, comments and comment
 * setting, plus string-keyed maps of accounts, groups and unions. Every property has a default, so
 * building it without arguments still gives a complete instance.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

/**
 * Only commentList is a mutable list, so comments can be changed in place while the other
 * collections stay read-only.
 */
data class Story(
    @SerializedName("accounts")
    val accounts: Map<String, Account> = mapOf(),
    @SerializedName("comment_list")
    val commentList: MutableList<Comment> = mutableListOf(),
    @SerializedName("comment_setting")
    val commentSetting: CommentSetting = CommentSetting(),
    @SerializedName("group_infos")
    val groupInfos: Map<String, Group> = mapOf(),
    @SerializedName("story_account")
    val storyAccount: StoryAccount = StoryAccount(),
    @SerializedName("story_info")
    val storyInfo: StoryInfo = StoryInfo(),
    @SerializedName("union_infos")
    val unionInfos: Map<String, Union> = mapOf(),
    @SerializedName("user_group_info")
    val userGroupInfo: UserGroupInfo = UserGroupInfo(),
    @SerializedName("user_union_info")
    val userUnionInfo: UserUnionInfo = UserUnionInfo()
) : IBaseModel
