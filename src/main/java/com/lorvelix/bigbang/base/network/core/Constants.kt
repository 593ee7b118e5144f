/*
 * Collects server endpoint names as compile-time string constants, grouped by feature, for the
 * network layer to address requests. Because const val values are inlined into callers at compile
 * time, a changed value takes effect only where calling code is recompiled. Most values are
 * relative paths with no leading slash; USER_REPOER starts with a slash and COMMON_PROBLEM is a
 * full web address. Groups follow features, not path prefixes, so one group can mix several
 * prefixes.
 */
package com.lorvelix.bigbang.base.network.core

//服务器interface名称
object Constants {
    //服务器interface名称

    // 登录模块
    const val SMS_AUTHCODE = "api/sms/authcode"           // 获取短信验证码
    const val LOGIN = "api/login/login1"                  // 登录
    const val ONE_KEY_LOGIN = "api/login/onekey"          // 一键登录
    const val LOGIN_OUT = "api/login/logout"              // 退出登录
    const val DEVICE_LIST = "api/user/devicelist"         // 历史设备列表
    /**
     * Resource download sits under api/res even though it is listed with login.
     */
    const val RES_DOWNLOAD = "api/res/download"           // 下载图片资源

    // 通知中心
    const val NOTICE_COUNT = "api/user/noticeCount"       // 未读通知和消息总数
    const val NOTICE_LIST = "api/user/notices"            // 全部通知（互动、查看、赞）
    /**
     * New-fan count uses the api/follow prefix, not api/user like the notice counts above.
     */
    const val NEW_FANS_COUNT = "api/follow/newfollowcount"// 新增粉丝数

    // 用户模块
    const val USER_INFO = "api/user/info"                 // 用户信息请求
    const val USER_UPDATE = "api/user/update"             // 更新用户信息接口
    const val STORY_USER = "api/user/story"               // 获取用户UGC（有权限控制）
    const val USER_REPOER = "/api/report/user"            // 用户举报接口
    /**
     * Blocking uses api/block, and the follow-related paths from here down share api/follow;
     * follow and unfollow are separate endpoints.
     */
    const val USER_TO_BLACK = "api/block/add"             // 拉黑
    const val USER_UNFOLLOW = "api/follow/unfollow"       // 取消关注
    const val USER_FOLLOW = "api/follow/follow"           // 关注
    const val USER_FANS = "api/follow/fans"               // 粉丝列表
    const val USER_FOLLOWS = "api/follow/follows"         // 关注列表
    const val USER_FRIENDS = "api/follow/friends"         // 好友列表
    const val USER_COUNT_LIMIT = "api/user/countlimit"    // 创建房间和加入房间人数上限
    const val UGO_LIKE_LIST = "api/user/recordids"        // 查询用户点赞的Story id列表
    /**
     * SET_PRIVACY and SET_INFO differ only by the "info" suffix in their paths, and their labels
     * are close, so check which one a screen needs before swapping them.
     */
    const val SET_PRIVACY = "api/user/setting"            // 访问隐私设置
    const val SET_PSW = "api/user/password"               // 设置密码
    const val SET_INFO = "api/user/settinginfo"           // 隐私设置


    // 圈圈
    const val CIRCLE_RECOMMEND = "api/union/grouplist"    // 热门圈子
    const val CIRCLE_MINE = "api/union/mylist"            // 我的圈子
    /**
     * A full address rather than a relative path, unlike its neighbours.
     */
    const val COMMON_PROBLEM = "https://app.example/help.html"
    /**
     * The story feeds below use three different prefixes: api/home, api/story and api/group.
     */
    const val STORY_HOME_LIST = "api/home/story"          // 首页帖子列表
    const val STORY_HOME_FOLLOW_LIST = "api/story/follow" // 首页关注帖子列表
    const val STORY_GOOD_LIST = "api/story/goodlist"      // 打call榜
    const val STORY_GROUP_LIST = "api/group/story"        // 房间帖子列表


    // 房间
    const val URL_GROUP_CREATE = "api/group/add"           // 创建群
    /**
     * The creation check lives under api/check, apart from the group create path.
     */
    const val URL_GROUP_CREATE_CHECK = "api/check/addgroup"// 检测是否能创建群
    /**
     * GROUP_INFO_UPDATE and GROUP_INFO_CHANGE are two distinct paths (update and change) for
     * editing group info.
     */
    const val GROUP_INFO_UPDATE = "api/group/update"       // 群信息更新
    const val GROUP_DISMISS = "api/group/dismiss"          // 群解散
    const val GROUP_QUIT = "api/group/quit"                // 用户退群
    const val GROUP_JOIN = "api/group/join"                // 申请加群
    const val GROUP_AUDIT = "api/group/audit"              // 群内审核加群申请
    const val GROUP_LIST_REQUEST_JOIN = "api/group/auditmembers"// 查询加群申请列表
    const val GROUP_MEMBER_KICK = "api/group/kick"            // 踢群成员
    const val GROUP_MEMBER_MANAGER = "api/group/manager"      // 群管理操作（管理的权限）
    const val GROUP_INFO_CHANGE = "api/group/change"          // 群信息修改
    const val GROUP_DISCOVERY = "api/group/discovery"         // 首页推荐群查询
    const val GROUP_NEARBY = "api/group/nearby"               // 附近群
    const val GROUP_MY_LIST = "api/group/mylist"              // 群列表
    const val GROUP_TAGS = "api/tags/group"                   // 群标签-模糊查询
    /**
     * Despite the message label, this path is api/group/info.
     */
    const val GROUP_IM_MESSAGE = "api/group/info"             // 群消息
    const val GROUP_SUBSCRIBE = "api/group/subscribe"         // 订阅群
    const val GROUP_UNSUBSCRIBE = "api/group/unsubscribe"     // 取消订阅群
    const val GROUP_SUBSCRIBE_LIST = "api/group/subscribelist"// 订阅列表
    /**
     * Same value as SEARCH_ROOM below; both constants must be edited together to keep them equal.
     */
    const val GROUP_SEARCH = "api/search/group"          // 房间搜索

    // 搜索
    const val SEARCH_USER = "api/search/user"             // 用户搜索
    const val SEARCH_ROOM = "api/search/group"            // 群组搜索
    const val SEARCH_TOPIC = "api/search/tag"             // 话题搜索
    /**
     * The combined search path, separate from the per-type searches above.
     */
    const val SEARCH_MULTI = "api/search/all"              // 全局以及统一搜索
    const val SEARCH_UNION = "api/search/union"           // 搜索联盟

    // 地图
    const val GROUP_ALBUM = "api/album/group"             // 查询群未加入部落人数
    const val ALBUM_HOT_TYPE = "api/album/hotype"         // 热门标签
    const val ALBUM_PUBLIC = "api/album/public"           // 添加部落创建地图请求
    const val ALBUM_LIST = "api/album/list"               // 地图列表
    const val ALBUM_RECOMMEND = "api/album/recommend"     // 添加部落推荐地图
    /**
     * Album likes use separate like and unlike paths, whereas the story and comment like endpoints
     * are labelled as toggling both ways.
     */
    const val ALBUM_LIKE = "api/album/like"               // 地图点赞
    const val ALBUM_ADD = "api/album/add"                 // 地图部落创建效果图
    const val ALBUM_MY_LIST = "api/album/mylist"          // 群效果图管理
    const val ALBUM_DELETE = "api/album/delete"           // 群效果图删除
    const val ALBUM_INFO_DETAIl = "api/album/info"        // 详情信息
    const val ALBUM_GUESS = "api/album/guess"             // 猜人名接口
    const val ALBUM_UPDATE = "api/album/update"           // 修改地图信息
    /**
     * Counterpart of ALBUM_LIKE above.
     */
    const val ALBUM_UN_LIKE = "api/album/unlike"          // 取消地图点赞


    // Story接口
    const val UGC_INFO = "api/story/info"                 // 获取UGC信息
    const val UGC_COMMENT_LIST = "api/comment/list"       // UGC评论列表
    const val UGC_RELATED = "api/story/related"           // 相似帖子
    /**
     * One path serves both liking and unliking a comment, per its label, so the request itself
     * must carry which action is meant.
     */
    const val UGC_LIKE_COMMENT = "api/comment/good"       // 点赞评论|取消点赞评论
    const val UGC_LIKE_STORY = "api/story/good"           // 圈圈点赞取消点赞
    const val UGC_COMMENT = "api/comment/add"             // 评论
    const val UGC_COMMENT_DELETE = "api/comment/delete"   // 删除评论
    /**
     * Publishing and deleting stories share the api/story prefix with UGC_INFO and UGC_RELATED.
     */
    const val STORY_ADD = "api/story/add"          // 发布Story
    const val UGC_DELETE = "api/story/delete"             // 删除


    // 互动游戏
    const val GAME_ADD = "api/game/add"          // 游戏记录添加
    /**
     * Pairs with GAME_ADD; both use the api/game prefix.
     */
    const val GAME_UPDATE = "api/game/update"       // 游戏进度修改

    // 其他（策略等）
    const val CENSOR_CHECK = "api/censor/check"                // 消息检测


}
