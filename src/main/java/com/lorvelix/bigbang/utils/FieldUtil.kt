/*
 * Holds shared compile-time constants in a single Kotlin object: string keys, Int and String codes
 * for group, location, report, role, relation, source and status kinds, server result codes, and
 * numeric limits, durations, scales and alpha values. Every member is a const val, so each value
 * is fixed at compile time and inlined where it is read. The animator durations are derived from
 * one base value. The object has no methods and no mutable state, so no call order applies.
 * Several groups reuse the same numbers or strings, so a bare value identifies a kind only
 * together with the set it is compared against.
 */
package com.lorvelix.bigbang.utils

object FieldUtil {

    const val MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
    /**
     * Same values as TYPE_GROUP_COMMON and TYPE_GROUP_WITH_LOCATION below, so a group type
     * compares equal against either pair.
     */
    const val GROUP_TYPE_NORMAL = 1  //普通群组
    const val GROUP_TYPE_LOCATION = 2  //定位群组
    const val TYPE_GROUP_COMMON = 1
    const val TYPE_GROUP_WITH_LOCATION = 2
    //定位类型
    const val TYPE_LOCATION_SCHOOL = 1  //校园
    /**
     * The four location kinds run 1 to 4, the same numbers as LOCATION_TYPE_1 to LOCATION_TYPE_4
     * further down.
     */
    const val TYPE_LOCATION_REGION = 2  //地区
    const val TYPE_LOCATION_BUILDING = 3 //商场
    const val TYPE_LOCATION_OTHER = 4 //其他：校外


    //**** 举报
    const val REPOER_USER = 103
    /**
     * Report targets use 100 to 105 but not in declaration order: UGC 100, COMMENT 101, GROUP_IM
     * 102, USER 103, GROUP 104, TOPIC 105.
     */
    const val REPOER_COMMENT = 101
    const val REPOER_UGC = 100
    const val REPOER_GROUP_IM = 102
    const val REPOER_GROUP = 104
    const val REPOER_TOPIC = 105
    /**
     * The REPOER_TYPE_ codes are multiples of 100 from 100 to 600, and 100 also equals REPOER_UGC,
     * so a raw 100 matches both sets.
     */
    const val REPOER_TYPE_USER = 100
    const val REPOER_TYPE_GROUP = 200
    const val REPOER_TYPE_CHAT = 300
    const val REPOER_TYPE_GROUP_MESSAGE = 400
    const val REPOER_TYPE_UGC = 500

    const val REPOER_TYPE_COMMENT = 600
    const val ERROR = "error"

    const val NICKNAME = "nickname"
    const val AVATAR = "avatar"
    const val BIRTHDAY = "birthday"
    const val GENDER = "gender"
    const val ROLE = "role"
    const val KEY_SIM = "sim"
    /**
     * Gender codes are Strings, not Ints, so a numeric value must be converted before it can be
     * compared with them.
     */
    const val GENDER_MALE = "1"
    const val GENDER_FEMALE = "2"
    const val GENDER_UNKNOWN = "0"
    /**
     * Role codes are Strings too; parsed as numbers they order guest -1, wait 0, member 1, manager
     * 2, creator 9.
     */
    const val ROLE_MEMBER = "1"  //普通成员
    const val ROLE_WAIT = "0"    //等待同意
    const val ROLE_MANAGER = "2"  //管理员
    const val ROLE_CREATOR = "9"  //创建者
    const val ROLE_GUEST = "-1"
    const val UID = "uid"
    const val UIDS = "uids"
    const val LAST_NOTICE_ID = "last_notice_id"
    const val LAST_COMMENT_ID = "last_comment_id"
    const val FAN_FOLLOW_NEW_COUNT = "fan_follow_new_count"
    const val FAN_FOLLOW_INFO_CTIME = "fan_follow_info_ctime"
    const val TOKEN = "token"
    const val FUID = "fuid"
    const val KEY_ID = "id"
    const val KEY_USER = "user"
    const val KEY_RES_ID = "res_id"
    const val KEY_GROUP = "group"
    const val KEY_GROUP_INFO = "groupInfo"
    const val KEY_POI = "poi"
    const val KEY_MINE_INFO = "mine_info"
    const val KEY_OWNER_INFO = "owner_info"
    const val KEY_DISCOVER_TIMES = "discover_request_times"
    const val KEY_RECOMMEND_GROUP = "recommend_group_id"
    const val KEY_UPDATE = "update"
    const val KEY_LOAD_URL = "load_url"
    const val KEY_LOAD_PROGRESS = "load_progress"
    const val KEY_WEB_URL = "url"
    const val KEY_MESSAGE = "message"
    const val KEY_KEYS = "keys"
    const val KEY_REFRESH = "refresh"
    const val KEY_DETAIL = "detail"
    const val KEY_FIRST_ENTER = "first_enter"
    const val KEY_UID_TALK = "talk_uid"
    const val KEY_GROUP_ID = "group_id"
    const val KEY_ALBUM_ID = "album_id"
    const val KEY_COMMENT_ID = "comment_id"
    const val PARENT_ID = "parent_comment_id"
    const val REPLY_ID = "reply_uid"
    const val KEY_STORY_ID = "story_id"
    const val KEY_LAST_STORY_ID = "last_story_id"
    const val KEY_IS_HOT = "is_hot"
    const val KEY_IS_PUBLIC = "is_public"
    const val KEY_FUIDS = "fuids"
    const val KEY_GROUP_LAT = "group_lat"
    const val KEY_GROUP_LNG = "group_lng"
    const val KEY_JOIN_FROM = "join_from"
    const val KEY_JOIN_DISTANCE = "join_distance"
    const val KEY_FROM_MODE = "from_mode"
    const val KEY_PAGE_INDEX = "pageIndex"

    const val KEY_ID_LAST_MESSAGE = "last_message_id"

    const val KEY_LOCATION_RESULT = "locationResult"
    const val KEY_LOCATION_CHOSEN = "locationChosen"
    const val KEY_LIMITS_CHOSEN = "limitsChosen"
    const val KEY_TYPE_LOCATION_NAME = "locationTypeName"
    const val KEY_TYPE_GROUP = "group_type"
    const val KEY_TYPE_LOCATION = "location_type"
    const val KEY_LOCATION = "location"
    /**
     * TITLE and KEY_TITLE hold the same text, as do TYPE and KEY_TYPE below, so either name yields
     * an identical key.
     */
    const val TITLE = "title"
    const val KEY_TITLE = "title"
    const val CONTENT = "content"
    const val KEY_TEXTS = "texts"
    const val KEY_PICS = "pics"
    const val KEY_JOIN_STAT = "join_stat"
    const val KEY_ACT = "act"
    const val KEY_TYPE = "type"
    const val TYPE = "type"
    /**
     * Numeric defaults and caps: 8000, 20 and 60 are plain Ints with no unit attached here.
     */
    const val LIMITATION_DEFAULT = 8000
    const val LIMIT_DEFAULT = 20
    const val LIMIT_COUNT_IMG_BOARD = 60

    const val REPORT_UID = "report_uid"

    const val CREATE = "create"
    const val FINISH = "finish"
    const val GOOD = "good"
    /**
     * JOIN_RECONNECT is 1, the same value as JOIN_IN_DIRECTLY, so the two cannot be told apart by
     * value.
     */
    const val JOIN_RECONNECT = 1   //可以加入被踢群
    const val USER_CREATE_GROUP = "user_create_group"
    const val PROGRESS_MSG_TEXT_PENDING_SEND = 500
    const val COUNT_MAX_MSG_TEXT_NORMAL = 1024
    const val COUNT_MAX_MSG_TEXT_IMAGE = 50
    const val COUNT_NOTICE_MAX_IN_MINUTE = 20
    /**
     * A Long, unlike the Int count above it, so arithmetic mixing the two yields a Long.
     */
    const val COUNT_NOTICE_DURATION = 60L
    const val KEY_NAME = "name"
    const val MODE_NEW = 0
    const val MODE_NORMAL = 1
    const val MODE_FLOATING = 2

    const val MAX_COUNT = "max_count"
    const val KEY_LABEL = "label"
    const val KEY_INTRO = "intro"
    const val KEY_RECOMMEND = "recommend"

    /**
     * Result strings are the short forms "succ" and "fail"; a match needs these exact lowercase
     * texts.
     */
    const val RET_SUCCESS = "succ"
    const val RET_FAILED = "fail"

    const val USER_UPDATE_AVATAR = "user_update_avatar"
    const val USER_UPDATE_NICKNAME = "user_update_nickname"
    const val USER_UPDATE_GENDER = "user_update_gender"
    const val CHAT_ALLOW = "chat_allow"
    const val NOTICE_CHAT_ALLOW = "notice_chat_allow"
    const val NOTICE_COMMENT_ALLOW = "notice_comment_allow"
    const val COMMENT_ALLOW = "comment_allow"
    const val COMMENT_HOME = "comment_home"
    const val NOTICE_LIKE = "notice_good_allow"
    const val S_GLOBAL_CONFIG = "s_global_config"
    const val CONTENT_HOT_TYPES_TAGS = "content_hot_types_tags"

    const val         NOTICE_DND = "notice_no_disturb"
    const val         NOTICE_DND_START = "notice_no_start_time"
    const val         NOTICE_DND_END = "notice_no_end_time"

    const val NOTICE_MSG = "notice_msg"
    const val DEVICE = "device"
    const val DEVICE_ID = "device_id"
    const val COUNTRY_CODE = "countryCode"
    const val MOBILE = "mobile"
    const val PSW = "psw"
    const val AUTH_CODE = "auth_code"
    const val AUTH_CODE_TIME = 60
    const val APP_VERSION = "app_version"
    const val DEVICE_INFO = "device_info"

    const val USER_TYPE = "user_type"
    const val UNION_ID = "union_id"
    /**
     * TYPE_BROWSE_IMAGE 1, TYPE_BROWSE_GIF 2 and TYPE_BROWSE_VIDEO 3 form one sequence split
     * across the object.
     */
    const val TYPE_BROWSE_IMAGE = 1
    const val RADIUS = "radius"
    const val ALBUM_MY_LIST = "my_album_list"
    const val ALBUM_HOME_HOT = "home_hot_list"
    const val ALBUM_TYPE = "album_type"
    const val ALBUM_TYPE_HOT = "hot_list"
    const val ALBUM_TYPE_RECOMMEND = "album_recommend_list"
    const val ALBUM_TYPE_DIALOG = "album_dialog_list"
    /**
     * Style codes group by hundreds: dialog 100, toasts 200 and 210 to 212, action 300, so the
     * hundreds digit separates dialog, toast and action.
     */
    const val STYLE_TYPE_DIALOG = 100
    const val STYLE_TYPE_TOAST_SUCCESS = 200
    const val STYLE_TYPE_TOAST_REMIND = 210
    const val STYLE_TYPE_TOAST_WARNING = 211
    const val STYLE_TYPE_TOAST_NORMAL = 212
    const val STYLE_TYPE_ACTION = 300
    /**
     * COUNT_SEARCH 20 equals LIMIT_DEFAULT; COUNT_SEARCH_LITTLE is a smaller count of 7.
     */
    const val COUNT_SEARCH = 20
    const val COUNT_SEARCH_LITTLE = 7
    const val CACHE_NEXT_DAY_TIME = "next_day_time"
    const val CACHE_NICKNAME_TIME = "nick_name_time"
    const val CACHE_NICKNAME_COUNT = "nick_name_count"
    const val KEY_TAG = "tag"
    const val KEY_TAGS = "tags"
    const val KEY_LIMIT = "limit"
    const val KEY_START = "start"
    const val KEY_SOURCE_TYPE = "source_type"


    const val KEY_AUDIT = "audit"
    const val KEY_AUDIT_NEED = "need_audit"
    const val KEY_EVENT = "event"
    const val KEY_DIGEST_RES = "digest_res"
    const val KEY_LIMITATION = "limitation"
    const val KEY_SOURCE = "source"
    const val KEY_COVER_PATH = "coverPath"
    const val KEY_VIDEO_PATH = "videoPath"
    const val KEY_VIDEOS = "videos"
    const val KEY_SESSION_ID = "sessionId"
    const val COUNT_MAX_PIC_PICK = 9
    const val TAG_ALL = "all"
    const val TAG_NEARBY = "nearby"
    const val TAG_SORT = "sort"
    const val TAG_ITEM = "item"
    /**
     * Differs by one from REQUEST_COUNTRY (1000), so the two values stay distinct.
     */
    const val REQUEST_CAMERA = 1001
    const val TYPE_BROWSE_GIF = 2
    const val TYPE_BROWSE_VIDEO = 3
    const val PATH_PICS = "path_pics"
    const val PATH_PIC = "path_pic"
    const val KEY_LOCALE = "group_locale"
    const val KEY_ALBUM = "album"
    const val TAG_COUNT_MAX = 2
    /**
     * TIPA_MSG_BETWEEN is an Int count, while the two intervals below are Longs, 900 and 600.
     */
    const val TIPA_MSG_BETWEEN = 15
    const val TIPA_INTERVAL = 900L
    const val TIPB_INTERVAL = 600L
    /**
     * By value the scales order as MIN 1 < MEDIUM 3 < THUMBNAIL 4 < MAX 5, so the thumbnail scale
     * is larger than the medium one.
     */
    const val  SCALE_MIN = 1.0f
    const val  SCALE_THUMBNAIL = 4.0f
    const val  SCALE_MEDIUM = 3.0f
    const val  SCALE_MAX = 5.0f
    /**
     * Relation codes are Strings: nothing "0", follow-it "1", follow-me "2", RELATION_FOLLOW_ALL
     * "3", self "-1".
     */
    const val RELATION_FOLLOW_IT = "1"
    const val RELATION_FOLLOW_ME = "2"
    const val RELATION_FOLLOW_ALL = "3"
    const val RELATION_NOTHING = "0"
    const val RELATION_SELF = "-1"
    const val MEDIA_NORMAL = "normal"
    const val MEDIA_GIF = "gif"
    const val MEDIA_IMAGE = "image"
    const val MEDIA_VIDEO = "video"

    const val ALBUM_EVENT_EDIT = "album_edit"
    const val ALBUM_EVENT_REFRESH = "album_refresh"
    const val DELETE_IDS = "delete_ids"
    const val DELETE_STORY_ID = "from_story_id"
    const val DELETE_STORY_USER_ID = "from_uid"

    const val CHECK_MD5 = "check_md5"
    const val ITEM_KEYS = "item_keys"
    /**
     * Float alphas within 0 to 1; the sending pair spans 0.6 to 1.
     */
    const val ALPHA_MAX_SENDING = 1f
    const val ALPHA_MIN_SENDING = 0.6f
    /**
     * STATUS_NO equals STATUS_NORMAL ("0") and STATUS_YES equals STATUS_NORMAL_1 ("1"), so a
     * status string cannot tell those names apart; the lock states are the negative "-1" and "-2".
     */
    const val STATUS_LOCK_FOREVER = "-2"
    const val STATUS_LOCK = "-1"
    const val STATUS_NO = "0"
    const val STATUS_YES = "1"
    const val STATUS_NORMAL = "0"
    const val STATUS_NORMAL_1 = "1"
    const val TYPE_PAYLOAD_PROGRESS = 1
    /**
     * The key text is "mData", unlike the snake_case keys elsewhere, so it must be matched with
     * that exact casing.
     */
    const val DATA = "mData"

    //配置信息专用
    const val REG_STEP_INFO = "reg_step"
    const val REG_CHOOSE_AVATAR_LIST = "reg_choose_avatar_list"
    const val REG_CHOOSE_TAG_LIST = "reg_choose_tag_list"
    const val REG_ROOM_SETTING = "sys_room_setting"
    const val BLANK_GUIDE_SCROLL = "blank_guide_scroll"
    const val BLANK_GUIDE_UPLOAD = "blank_guide_upload"
    const val          CITY = "city"
    const val          PROVINCE = "province"

    /**
     * A Long 60, separate from the animator scale that follows.
     */
    const val DURATION_VALID_VOICE_INVITE = 60L
    /**
     * Base for the four durations below, all computed at compile time: medium 100 × 2 = 200,
     * normal 300, long 500, default 400, so changing this value rescales all four.
     */
    const val DURATION_SHORT_ANIMATOR = 100L
    const val DURATION_MEDIUM_ANIMATOR = DURATION_SHORT_ANIMATOR * 2
    const val DURATION_NORMAL_ANIMATOR = DURATION_SHORT_ANIMATOR * 3
    const val DURATION_LONG_ANIMATOR = DURATION_SHORT_ANIMATOR * 5
    /**
     * DEFAULT is 400, between NORMAL 300 and LONG 500, although declared after LONG.
     */
    const val DURATION_DEFAULT_ANIMATOR = DURATION_SHORT_ANIMATOR * 4
    /**
     * Not derived from the base, so 170 stays fixed if DURATION_SHORT_ANIMATOR changes.
     */
    const val DURATION_ANIM_SUCCESS = 170L
    const val DELAY_DEFAULT_ACTION = 5L
    const val SECTION_VIDEO_START = 1000L

    const val  SIZE_FLOATING_WINDOW = 5


    /**
     * A Double of one millionth, the only Double in the object.
     */
    const val DoubleMINPositive = 1e-06

    //直播相关
    const val TYPE_SOURCE_ROOM = 10 //直播
    /**
     * TYPE_SOURCE_ codes run 10 to 17, apart from the SOURCE_ codes 1 to 8 further down, so the
     * two sets never collide.
     */
    const val TYPE_SOURCE_CHAT_LIST = 11 //聊天列表
    const val TYPE_SOURCE_WORKS = 12 //作品
    const val TYPE_SOURCE_COMMENT = 13
    const val TYPE_SOURCE_FAN_LIST = 14 //粉丝关注
    const val TYPE_SOURCE_CIRCLE = 15 //动态圈
    const val TYPE_SOURCE_SUBJECT = 16 //话题
    const val TYPE_SOURCE_SEARCH = 17 //搜索
    const val  MEMBER_ONLINE_EXCEED_SIZE = 100  //在线成员超过100，动态查询
    const val  VOLUME_DEFAULT = 70  //默认音量

    /**
     * Server codes mix five-digit values (40199, 40397) with three-digit ones (401, 403, 501).
     */
    const val CODE_PICK_SERVER_MSG = 40199  //pick服务器拉票成功
    const val CODE_VOICE_FUNCTION_CLOSED = 501  //直播间语音功能关闭
    const val CODE_JOIN_DEMAND_INVITE = 403 //上嘉宾提示
    const val CODE_VOICE_COUNT_MAX = 401  //语音申请超上限
    const val CODE_FORCE_LOGOUT = 40397  //强制登出
    const val VCHANNEL_STATE = "vchannel_state"
    /**
     * Evaluates at compile time to 24 × 60 × 60 = 86400.
     */
    const val MIC_TALKTIME_MAX = 24 * 60 * 60
    const val MIC_POSITION_COUNT = 6
    const val MIC_POSITION_OWNER = 0
    const val MIC_VOTETIME_MAX = 0
    /**
     * session 服务器返回的错误码 表示认证过期，需要从left获取新的认证码
     */
    const val CODE_AUTH_FAIL = 40304
    /**
     * Expired is 40303, one below CODE_AUTH_FAIL 40304; CODE_AUTHCODE_LOGIN 40502 sits in another
     * hundred.
     */
    const val CODE_AUTH_EXPIRED = 40303
    const val CODE_AUTHCODE_LOGIN = 40502

    const val COUNT_DOWN_JOIN_KICK_OFF = 60L

    const val REQUEST_COUNTRY = 1000
    /**
     * 入群校验分为：
     * 自由加入
     * 需要验证（两个种类：回答问题或者正常验证消息）
     */
    const val JOIN_VERIFY_NEED = 0
    /**
     * JOIN_VERIFY_NEED is 0 and JOIN_MANUALLY below also uses 0, so a 0 matches both names.
     */
    const val JOIN_IN_DIRECTLY = 1

    /**
     * 入群方式
     * 纯手动入群
     * 被（创建者）邀请入群，自己需要手动确认
     */
    const val JOIN_MANUALLY = 0

    const val LOGOUT_DEVICE_ID = "logout_device_id"
    const val USER_TAGS = "user_tags"
    const val LOGIN = "login"
    const val LOGIN_METHOD = "login_method"
    const val KEY_TOPIC = "topic"

    /**
     * 反向查询用户的推荐开关
     */
    const val NEED_RECOMMEND = 1
    const val NO_RECOMMEND = 0


    /**
     * SOURCE_ codes 1 to 8 overlap the TYPE_FROM_ codes 1 to 7 by value; SOURCE_ROOM 1 equals
     * TYPE_FROM_CIRCLE 1, for example.
     */
    const val SOURCE_ROOM = 1
    const val SOURCE_CHAT = 2  //chatroom
    const val SOURCE_FANS = 3
    const val SOURCE_COMMENT = 4
    const val SOURCE_SEARCH = 5
    const val SOURCE_SHARE = 6
    const val SOURCE_SUBJECT = 7
    const val SOURCE_CIRCLE = 8

    /**
     * 直播间语音情况下跳转至对应fragment
     */
    const val TYPE_FROM_CIRCLE = 1
    const val TYPE_FROM_LBS = 2
    const val TYPE_FROM_WORKS = 3
    const val TYPE_FROM_INVITE = 4
    const val TYPE_FROM_ROOM_SEARCH = 5 //房间搜索结果
    const val TYPE_FROM_RECOMMEND = 6 //推荐
    const val TYPE_FROM_SUBJECT = 7 //话题


    /**
     * The PMODE factor is exactly twice the plain one, 600 versus 300.
     */
    const val TYPE_VIEW_ITEM_FACTOR = 300
    const val TYPE_VIEW_ITEM_FACTOR_PMODE = 600

    const val MODE_CHAT_NORMAL = 0
    const val MODE_CHAT_GROUP_PMODE = 1  //已经是群成员但是没有加入P模式


    /**
     * 1000 lies well outside GROUP_TYPE_NORMAL 1 and GROUP_TYPE_LOCATION 2, so it cannot clash
     * with them.
     */
    const val GROUP_TYPE_CREATE = 1000

    /**
     * Local error codes are negative, -1 to -3, so they stay apart from the positive server codes.
     */
    const val CODE_ERROR_EMPTY_KEYWORD = -1  //没输入关键字
    const val CODE_ERROR_BAD_LOCATION = -2  //定位不成功
    const val CODE_ERROR_LAST_SEARCH_GOING = -3  //上一次还未成功

    const val RES_KEY = "res_key"
    const val KEY_TYPE_ID = "type_id"
    const val KEY_PARENT_TYPE_ID = "parent_type_id"


    const val LOCATION_TYPE_1 = 1
    const val LOCATION_TYPE_2 = 2
    const val LOCATION_TYPE_3 = 3
    const val LOCATION_TYPE_4 = 4




    const val KEY_EXTRAS = "extras"
    const val KEY_CHANNEL_STATUS = "channel_status"

    /**
     * CLICK_ALPHA 0.6 equals ALPHA_MIN_SENDING; DISABLE_ALPHA is lower at 0.4.
     */
    const val CLICK_ALPHA = 0.6f
    const val DISABLE_ALPHA = 0.4f
    const val NAME_MIN_GROUP = 4
    /**
     * COMPRESS_BOUNDARY 500 and COMPRESS_QUALITY_DEFAULT 50 are plain Ints; no unit is fixed here.
     */
    const val COMPRESS_BOUNDARY = 500
    const val COMPRESS_QUALITY_DEFAULT = 50
    const val STORY_TYPE = "story_type"

    /**
     *  方向
     */
    const val DURATION_UP = 150
    const val DURATION_DOWN = 10

    /**
     * 举报类型
     */
    const val KEY_REASON = "reason"
    const val KEY_REASON_ID = "reason_id"

    /**
     * Includes the leading dot, so a suffix check against it needs no separate dot.
     */
    const val EXTENSION_GIF = ".gif"


    const val KEY_OFFSET = "offset"

    const val  LEVEL_ZOOM_MAP = 16f

    /**
     * An Int 10000; RADIUS above is only the key string "radius".
     */
    const val RADIUS_SEARCH = 10000
}
