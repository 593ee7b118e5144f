/*
 * Shared constants for the chat layer: protocol action names, notice types, session and message
 * type codes, read, send and voice-channel states, request key names, relative API paths, list
 * page size and message spacing values. All fields of an interface are implicitly public static
 * final, and the primitive and String values are compile-time constants. Java copies such
 * constants into the classes that use them, so after changing a value every dependent class must
 * be recompiled. Several groups encode the same idea with different values, so a value from one
 * group can't be used as a value from another.
 */
package com.lorvelix.bigbang.im;

public interface IMConstants {

    int MSG_INTERVAL_TIME = 5 * 60;

    /**
     * Result markers, compared as strings.
     */
    String FAILED_RET = "fail";
    String SUCCESS_RET = "succ";
    String PREFIX_ANDROID_MSG = "android_";
    /**
     * IMUtils gives system tip messages this sender id. Its valid-message searches skip any
     * message that carries it.
     */
    String ID_SENDER_SYSTEM = "-1";

    int FLAG_OWNER_GROUP = 1;
    int FLAG_NOT_OWNER_GROUP = 0;
    String FLAG_CONCERN_PRESENTED = "concern_presented";

    int TYPE_ITEM_FOOTER = 9999;
    int TYPE_MSG_FROM = 0x65;
    /**
     * These view type values are separate from the TYPE_MSG_* content codes below and from
     * TYPE_ITEM_FOOTER.
     */
    int TYPE_MSG_LOCAL_TEXT = 0xc9;

    /**
     * Key names for user id, device id and IM token. They are written in the "X-" header style.
     */
    String KEY_UID = "X-App-Uid";
    String KEY_DEVICE_ID = "X-App-Deviceid";
    String KEY_IM_TOKEN ="X-App-Imtoken";

    String TYPE_NOTICE_MESSAGE = "message";
    String TYPE_NOTICE_ROLE_CHANGE = "change_role";
    String TYPE_NOTICE_DELETE = "creator_delete";
    String TYPE_NOTICE_SETTING_CHANGE = "change_setting";
    String TYPE_NOTICE_LIVE_MODE = "live_mode";

    @Deprecated
    String ACTION_CONNECT = "connect";
    @Deprecated
    String ACTION_AUTH = "auth";

    String ACTION_LOGIN = "request_login";
    String ACTION_LOCAL_LOGIN_SUCCESS = "action_login_success";
    String ACTION_LOCAL_LOGIN_FAILED = "action_login_failed";
    String ACTION_RESPONSE = "response";
    String ACTION_SEND_MESSAGE = "send_message";
    String ACTION_MESSAGE_READ = "message_read";
    String ACTION_SYS_NOTICE = "sys_notice";
    String ACTION_NOTIFICATION = "notification";
    String ACTION_GROUP_INFO = "group_info";
    String ACTION_NOTICE = "notice";
    String ACTION_SPEAKER_ONLINE = "online_speakers";

    String ACTION_KICK_OFF = "kick_off";//被踢下线
    String ACTION_HANDLE_MESSAGE = "message_handle";
    //发起语音
    String ACTION_VOICE_INVITE = "invite_voice";
    String ACTION_VOICE_KICKOFF = "kickoff_voice";
    String ACTION_VOICE_REFUSE = "refuse_invite_voice";

    //extra action type
    String ACTION_JON_VCHANNEL = "join_voice";
    String ACTION_INFO_VCHANNEL = "voice_channel_info";
    String ACTION_EXIT_VCHANNEL = "exit_voice";

    String ACTION_SYSTEM_NOTICE = "system_notice";//系统通知

    String ACTION_JOIN_GROUP = "join_group";
    String ACTION_EXIT_GROUP = "exit_group";
    String ACTION_AUDIT_NOTICE = "audit_notice";
    String ACTION_NOTICE_GAME = "game_notice";
    String ACTION_JOIN_TALK = "join_talk";
    String ACTION_EXIT_TALK = "exit_talk";
    String ACTION_SET_SUBJECT = "set_subject";
    String ACTION_SET_PHOTO_ID = "set_photo_idx";
    String ACTION_SET_PHOTO_LIST = "set_photo_list";
    String ACTION_SET_VIDEO = "set_video";
    String ACTION_GET_VIDEO = "get_video";

    /**
     * A voice channel has three states, from -1 to 1. Any other value matches none of them.
     */
    int STATUS_VCHANNEL_OFF = -0x01;//表示关闭
    int STATUS_VCHANNEL_ON = 0x00;//表示开启
    int STATUS_VCHANNEL_INVITE = 0x01;//表示邀请中

    int MODE_LIVE_ON = 0x01;//直播模式开
    int MODE_LIVE_OFF = 0x00;//直播模式关
    /**
     * Gift mode is the inverse of live mode: 0 means on and 1 means off. Don't assume 1 means
     * enabled for both.
     */
    int MODE_GIFT_ON = 0x00;
    int MODE_GIFT_OFF = 0x01;

    int MSG_READ = 0x01;//已读
    int MSG_NO_READ = 0x00;//未读
    /**
     * A third read state beside read (1) and unread (0).
     */
    int MSG_SENDING_READ = 0x02;

    String SESSION_SINGLE = "user";
    String SESSION_GROUP = "group";
    String SESSION_FUNC = "func";
    String SESSION_GAME = "game";

    /**
     * The short session codes don't follow the int TYPE_SESSION_* values. Game is "3" and func is
     * "4", while TYPE_SESSION_OTHER is 3. Converting between them needs an explicit mapping.
     */
    String SESSION_SINGLE_SIMPLE = "1";
    String SESSION_GROUP_SIMPLE = "2";
    String SESSION_GAME_SIMPLE = "3";
    String SESSION_FUNC_SIMPLE = "4";

    /**
     * The request-side type codes differ from the int TYPE_MSG_* codes. Audio is "3" here but 3
     * below, and video is "4" here but 2 below. Translate them, don't reuse the number.
     */
    String TYPE_MSG_REQUEST_TEXT = "1";
    String TYPE_MSG_REQUEST_IMAGE = "2";
    String TYPE_MSG_REQUEST_AUDIO = "3";
    String TYPE_MSG_REQUEST_VIDEO = "4";
    String TYPE_MSG_REQUEST_FILE = "5";
    String TYPE_MSG_REQUEST_CTRL_SINGLE = "6";
    String TYPE_MSG_REQUEST_CTRL_GROUP = "7";

    String IM_TAG_PREFIX = "IMLogic#";

    int TYPE_SESSION_SINGLE = 0x01; //单聊类型
    int TYPE_SESSION_GROUP = 0x02; //群聊类型
    int TYPE_SESSION_OTHER = 0x03; //功能类型

    int TYPE_MSG_TEXT = 0x00;
    int TYPE_MSG_IMAGE = 0x01;
    int TYPE_MSG_VIDEO = 0x02;
    int TYPE_MSG_AUDIO = 0x03;
    int TYPE_MSG_FILE = 0x04;

    int TYPE_MSG_TIP_TEXT = 0xCA;

    int TYPE_MSG_TOPIC_TEXT = 0xCB; //专题"小助手"

    /**
     * These reuse 0x02 and 0x01, the same values as TYPE_MSG_VIDEO and TYPE_MSG_IMAGE. Only
     * compare them against a revoke/delete field.
     */
    int TYPE_MSG_REVOKE = 0x02;
    int TYPE_MSG_DELETE = 0x01;
    /**
     * Given in milliseconds: 5 * 1000 = 5000, matching the 5-second note.
     */
    int LOGIN_INTERVAL = 5 * 1000; //间隔5s

    /**
     * These paths are relative and have no leading slash.
     */
    String URL_USERS_INFO = "api/user/infos"; //获取多人用户信息
    //群消息
    String URL_MSG_GROUP = "api/group/messages2";
    String URL_GROUP_MEMBER = "api/group/members";
    //离线消息
    String URL_MSG_LIST = "api/message/list";
    //在线群组成员
    String URL_MEMBER_ONLINE_GROUP = "api/group/users";
    //群组成员uid
    String URL_MEMBER_SIMPLE_GROUP = "api/group/memberuids";
    //用户信息
    String URL_USER_INFO = "api/user/info";
    //获取会话列表
    String URL_SESSION_LIST = "api/message/users";
    int TIMEOUT_LOGIN = 5 * 1000; //超时时间5s

    /**
     * Message pages hold 20 entries.
     */
    int SIZE_MSG_PAGE = 20;

    long MSG_SEND_TIMEOUT = 40;

    int ROOM_PUBLIC = 0x01;
    int ROOM_PRIVATE = 0x00;

    String ACTION_SET_LIVE_MODE = "set_live_mode";

    float MSG_ITEM_SPACE_BETWEEN_TIPS = 16; //连在一起的消息提示间隔
    float MSG_ITEM_SPACE_PMODE = 10;//连在一起的私聊间隔
    float MSG_ITEM_SPACE_AFTER_ME = 8;//与自己的空间间隔
    float MSG_ITEM_SPACE_AFTER_OTHER = 22;//不在一起的空间间隔

    int TYPE_NOTIFY_PRAISE = 0x01;
    int TYPE_NOTIFY_REPLY = 0x02;
    int TYPE_NOTIFY_JOIN_GROUP = 0x03;//加入群聊
    int TYPE_NOTIFY_MEMBER_REMOVE = 0x04;//被移除群聊
    int TYPE_NOTIFY_NEW_GROUP_MANAGER = 0x05;//设为群管理员
    int TYPE_NOTIFY_AT = 0x06;//有人@我
    int TYPE_NOTIFY_COMMENT = 0x00;//评论

    /**
     * IMUtils treats only status 0 (success) as a valid message, and it gives generated tip
     * messages this status.
     */
    int MSG_STATUS_SUCCESS = 0x00;
    int MSG_STATUS_SENDING = 0x01;
    int MSG_STATUS_FAILED = 0x02;

    int MSG_LOGIN_REQUEST = 0x01;//登录请求

}
