package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.im.sdk.model.IMBaseModel
import com.google.gson.annotations.SerializedName

/**
 * 视频(话题)详情-评论详情-通知详情
 **/
data class Body(
  @SerializedName("content")
  val content: String = "", // 文案信息
  @SerializedName("ctime")
  val ctime: Long = 0L, // 通知创建时间
  @SerializedName("image")
  val image: Any? = null, // 动态封面
  @SerializedName("is_private")
  val isPrivate: Int = 0, // 是否免打扰设置（1 表示免打扰 or 0）
  @SerializedName("message")
  val message: String = "", // 消息内容
  @SerializedName("notice_id")
  val noticeId: Int = 0, // 通知ID
  @SerializedName("type")
  val type: Int = 0, // 通知类型（评论：0  点赞：1）
  @SerializedName("uid")
  val uid: String = "", // 通知发起人ID
  @SerializedName("user_info")
  val userInfo: UserInfo = UserInfo(), // 通知发起人信息
  @SerializedName("comment_info")
  val commentInfo: NoticeComment = NoticeComment(), // 一级/二级评论信息
  @SerializedName("parent_comment_info")
  val parentCommentInfo: NoticeComment = NoticeComment(), // 二级评论关联一级评论信息
  @SerializedName("group_info")
  val groupInfo: Group = Group(), // 群聊信息
  @SerializedName("union_info")
  val unionInfo: Union = Union(), // 来自动态的通知时
  @SerializedName("story_info")
  val storyInfo: StoryJump = StoryJump(),//来自政策的点赞 跳转政策详情 为0的话就不跳转
  @SerializedName("yours")
  val yours: Int = 0 // 是否是评论/点赞主体 0: 不是
) : IMBaseModel
