package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

/**
 * 一级/ 二级评论实体类
 **/
data class Comment(
  @SerializedName("audit_stat")
  val auditStat: Int = 0,// 审核状态
  @SerializedName("comment_id")
  val commentId: Int=0, // 本条评论id
  @SerializedName("comment_num")
  var commentNum: Int = 0, // 如果是一级评论,本条评论的二级评论总数(动态tab的首页为-1)
  @SerializedName("content")
  val content: String="", // 评论内容
  @SerializedName("ctime")
  var ctime: String="", // 发布时间
  @SerializedName("good_num")
  var goodNum: Int = 0, // 本评论被点赞数(动态tab的首页为-1)
  @SerializedName("reply_uid")
  val replyUid: String="", // 如果是二级评论的回复，指定回复二级评论主体uid
  @SerializedName("latest_comment_ids")
  val latestCommentIds: String = "",//评论中最新的2条二级评论的id
  @SerializedName("parent_comment_id")
  val parentCommentId: Int = 0, // 如果是二级评论,归属的一级评论id
  @SerializedName("story_id")
  val storyId: Int = 0,
  @SerializedName("story_uid")
  val storyUid: Int = 0,
  @SerializedName("sub_comment_list")
  val subCommentList: MutableList<Comment> = arrayListOf(), // 如果是一级评论，是二级评论出来少部分,用来展示视频第一条最回复的2条二级回复
  @SerializedName("uid")
  val uid: String="", // 评论主体 uid
  var account: Account? = Account(), // 评论主体账号信息
  var replyName:String?="",
  var subLastCommentId:Int=0,//记录二级评论列表的最后一条评论id
) : IBaseModel
