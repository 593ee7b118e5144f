/*
 * Collects the string keys that name events, grouped by feature, so senders and receivers can
 * share one constant instead of repeating literals. Every member is a compile-time String
 * constant, and Kotlin and Java callers copy its value into their own bytecode, so editing a value
 * only reaches code that is recompiled. Matching is by exact string, so the case and word order in
 * each value matter. No two values here are equal.
 */
package com.lorvelix.bigbang.dispatcher

/**
 * Holds no state and needs no instance; Kotlin reads members as EventConst.NAME, and Java sees
 * them as static final fields.
 */
object EventConst {
    /**
     * UM事件名定义
     */
    const val UM_EVENT_CLICK_SENDMESSAGE = "event_click_sendmessage"
    /**
     * Every UM_ value is its name lowercased without the UM_ prefix; for example,
     * UM_EVENT_CLICK_MY becomes event_click_my, misspellings such as CREAT and REPROT included.
     */
    const val UM_EVENT_ERROR_REACTNATIVE = "event_error_reactnative"
    const val UM_EVENT_CLICK_CREATROOM = "event_click_creatroom"
    const val UM_EVENT_CLICK_CREATSPOTROOM = "event_click_creatspotroom"
    const val UM_EVENT_CLICK_CREATSPOTROOM_SUCCESS = "event_click_creatspotroom_success"
    const val UM_EVENT_CLICK_CREATNORMALROOM = "event_click_creatnormalroom"
    const val UM_EVENT_CLICK_CREATNORMALROOM_SUCCESS = "event_click_creatnormalroom_success"
    const val UM_EVENT_CLICK_SEARCH = "event_click_search"
    const val UM_EVENT_CLICK_MY = "event_click_my"
    const val UM_EVENT_CLICK_INPUTCODE = "event_click_inputcode"
    const val UM_EVENT_CLICK_INPUTPHONENUMBER = "event_click_inputphonenumber"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD = "event_click_my_checkin_box_board"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD_EDIT = "event_click_my_checkin_box_board_edit"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD_SHUT = "event_click_my_checkin_box_board_shut"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX = "event_click_my_checkin_box"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_FREETALK = "event_click_my_checkin_box_freetalk"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_SILENCE = "event_click_my_checkin_box_silence"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_TOPIC = "event_click_my_checkin_box_topic"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_SECRETMODEL = "event_click_my_checkin_box_secretmodel"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO = "event_click_my_checkin_box_roominfo"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_MEMBER = "event_click_my_checkin_box_roominfo_member"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_MEMBERAPPLY = "event_click_my_checkin_box_roominfo_memberapply"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_MEMBERAPPLY_AGREE = "event_click_my_checkin_box_roominfo_memberapply_agree"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_MEMBERAPPLY_REJECT = "event_click_my_checkin_box_roominfo_memberapply_reject"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_MEMBERLIST = "event_click_my_checkin_box_roominfo_memberlist"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_ROOMINFO_WORKS = "event_click_my_checkin_box_roominfo_works"
    const val UM_EVENT_CLICK_CHECKIN_QUIT = "event_click_checkin_quit"
    const val UM_EVENT_CLICK_CHANGE = "event_click_change"
    const val UM_EVENT_CLICK_MY_CHECKIN_CARD_HOTCARD = "event_click_my_checkin_card_hotcard"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD_EDIT_ADD = "event_click_my_checkin_box_board_edit_add"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD_EDIT_HOTCARD = "event_click_my_checkin_box_board_edit_hotcard"
    const val UM_EVENT_CLICK_MY_CHECKIN_BOX_BOARD_EDIT_MYCARD = "event_click_my_checkin_box_board_edit_mycard"
    const val UM_EVENT_CLICK_MY_CHECKIN_CARD = "event_click_my_checkin_card"
    const val UM_EVENT_CLICK_CHECKIN_RETRACT = "event_click_checkin_retract"
    const val UM_EVENT_CLICK_CHECKIN_REPROT = "event_click_checkin_reprot"
    const val UM_EVENT_CLICK_MY_CHECKIN_CARD_CREATECARD = "event_click_my_checkin_card_createcard"
    const val UM_EVENT_CLICK_MY_CHECKIN_CARD_CREATECARD_SUCCESS = "event_click_my_checkin_card_createcard_success"
    const val UM_EVENT_CLICK_MY_CHECKIN_ROOMINFO1_SETTING = "event_click_my_checkin_roominfo1_setting"
    const val UM_EVENT_CLICK_MY_CHECKIN_GIFT = "event_click_my_checkin_gift"

    /**
     * 账号
     */
    const val REG_SUC = "reg_suc"
    const val EVENT_LOGIN = "event_login"
    const val EVENT_KICK_OFF = "event_kick_off"
    const val EVENT_WELCOME = "event_welcome"
    const val EVENT_PROFILE = "event_profile"
    const val EVENT_FOLLOW_LIST = "event_follow_list"
    /**
     * Like REG_SUC, this value lacks the event_ prefix that most keys carry, so a filter on that
     * prefix would skip both.
     */
    const val PERSONAL_UID_SUC = "personal_uid_suc"

    /**
     * IM
     */
    const val EVENT_IM_LOGIN_SUCCESS = "event_im_login_success"
    const val EVENT_IM_SERVER_DISCONNECTED = "event_im_server_disconnected"

    /**
     * 主页
     */
    const val EVENT_APPLY_NUM = "event_apply_num"
    const val EVENT_GO_LOGIN = "event_go_login"
    const val EVENT_DIAL_STATE = "event_dial_state"
    const val EVENT_GAME_FOLDER_STATE = "event_game_folder_state"
    /**
     * The value drops the word board: it is event_image_update_image, not a lowercase copy of the
     * name.
     */
    const val EVENT_IMAGE_BOARD_UPDATE_IMAGE = "event_image_update_image"
    /**
     * This value is upper case, unlike most keys here; because string equality is case-sensitive,
     * the literal event_set_psw would not match it.
     */
    const val EVENT_SET_PSW = "EVENT_SET_PSW"
    const val EVENT_GAME_IMAGE_BOARD_RADIO = "event_game_image_board_radio"
    const val EVENT_REFRESH_ACCOUNT = "event_refresh_account"
    const val EVENT_GET_LOCATION = "event_get_location"
    const val EVENT_REFRESH_LOCATION = "event_refresh_location"

    /**
     * 聊天
     */
    const val EVENT_CLEAR_CHAT = "event_clear_chat"


    /**
     * 色盘
     */
    const val EVENT_INPUT_LOAD = "event_input_load"

    /**
     * Pmode
     */
    const val EVENT_PMODE_ON = "event_pmode_on"
    const val EVENT_PMODE_OFF = "event_pmode_off"

    /**
     * 消息
     */
    const val EVENT_SESSION_NEW = "event_new_session"
    /**
     * EVENT_SESSION_NEW just above is event_new_session, and UNREAD_ALL and SINGLE_READ below also
     * reorder or drop words, so look values up through these names rather than rebuilding them
     * from the names.
     */
    const val EVENT_SESSION_UPDATE = "event_session_update"
    const val EVENT_SESSION_OUT = "event_session_out"
    const val EVENT_SESSION_REFRESH = "event_session_refresh"
    const val EVENT_SESSION_UNREAD_PLUS = "event_session_unread_plus"
    const val EVENT_SESSION_UNREAD_ALL = "event_session_all_unread"
    const val EVENT_SESSION_SINGLE_READ = "event_session_read"
    /**
     * Both new-message values move new to the front and add message, for example
     * event_new_single_message.
     */
    const val EVENT_MESSAGE_NEW_SINGLE = "event_new_single_message"
    const val EVENT_MESSAGE_NEW_GROUP = "event_new_group_message"


    /**
     * The value reorders the name's words as event_send_msg_failed.
     */
    const val EVENT_MSG_SEND_FAILED = "event_send_msg_failed"

    /**
     * 分组
     */
    const val EVENT_NEW_GROUP = "event_new_group"
    /**
     * EVENT_NEW_GROUP just above, event_new_group, is a leading substring of
     * event_new_group_message and event_new_group_subject, so a startsWith test would match all
     * three.
     */
    const val EVENT_EXIT_GROUP_PAGE = "event_exit_group_page"
    const val EVENT_SEARCH_GROUP = "event_search_group"

    /**
     * 搜索
     */
    const val EVENT_CHANGE_SEARCH_TAB = "event_change_search_tab"

    /**
     * 群信息
     */
    const val EVENT_GROUP_INFO = "event_group_info"
    const val EVENT_GROUP_NAME_UPDATE = "event_group_name_update"
    const val EVENT_GROUP_DESC_UPDATE = "event_group_desc_update"
    const val EVENT_JOIN_CONDITION_UPDATE = "event_join_condition_update"
    const val EVENT_GROUP_DISMISS = "event_group_dismiss"

    /**
     * 添加群管理
     */
    const val EVENT_GROUP_CANCEL_MANAGER = "event_cancel_group_manager"
    /**
     * EVENT_GROUP_CANCEL_MANAGER just above is event_cancel_group_manager, and this value ends in
     * update rather than updated.
     */
    const val EVENT_GROUP_APPLY_UPDATED = "event_group_apply_update"


    /**
     * 群内消息
     */
    const val EVENT_GROUP_AT = "event_group_at"

    /**
     * 标签
     */
    const val EVENT_GROUP_TAG_ADD = "event_group_tag_add"

    /**
     * 添加作品
     */
    const val EVENT_REFRESH_UGC_LIST = "event_refresh_ugc_list"

    /**
     * 相册
     */
    const val EVENT_RN_AVATAR = "event_rn_avatar"
    /**
     * The value event_show_floating shares no words with the name after EVENT_.
     */
    const val EVENT_FLOATING_REQUEST = "event_show_floating"
    const val EVENT_ALBUM_IMAGE = "event_album_image"


    /**
     * 和校长的会话
     */
    const val EVENT_NEW_SYSTEM_NOTICE = "event_system_notice"
    const val EVENT_NEW_GAME_NOTICE = "event_new_game_notice"
    const val EVENT_NEW_AUDIT_NOTICE = "event_new_audit_notice"
    const val EVENT_NEW_EXIT_GROUP = "event_new_exit_group"
    const val EVENT_NEW_JOIN_GROUP = "event_new_join_group"
    const val EVENT_NEW_SUBJECT_GROUP = "event_new_group_subject"
    const val EVENT_NOTICE_FAN = "event_notice_fan_new"
    /**
     * The value event_notice is a leading substring of event_notice_fan_new, so only exact
     * equality tells them apart.
     */
    const val EVENT_NOTICE_NUMBER = "event_notice"
    /**
     * The value is the short, generic event_read, with no notice in it.
     */
    const val EVENT_NOTICE_READ = "event_read"
    const val EVENT_NEW_SIMPLE_NOTICE = "event_new_simple_notice"
    const val EVENT_FULL = "event_full"


    const val EVENT_NEW_PHOTO_ID = "event_new_photo_id"
    const val EVENT_NEW_PHOTO_LIST = "event_new_photo_list"
    const val EVENT_NEW_LIVE_MODE = "event_new_live_mode"

    /**
     * These album keys all begin with event_album_, as does EVENT_ALBUM_IMAGE in the album group
     * above.
     */
    const val EVENT_ALBUM_TITLE = "event_album_title"
    const val EVENT_ALBUM_HOME_TITLE = "event_album_home_title"
    const val EVENT_ALBUM_HOME_SORT = "event_album_home_sort"
    const val EVENT_ALBUM_ADD = "event_album_add"
    const val EVENT_ALBUM_INFO = "event_album_info"
    const val EVENT_ALBUM_REFRESH = "event_album_refresh"

    /**
     * UGC ->Comment
     */
    const val EVENT_UGC_COMMENT = "event_comment"
    /**
     * The value event_comment is a leading substring of the other comment keys and of
     * event_comment_update, which is EVENT_LIKE_UPDATE's value.
     */
    const val EVENT_COMMENT_CLICK = "event_comment_click"
    const val EVENT_COMMENT_DELETED = "event_comment_deleted"
    const val EVENT_COMMENT_MORE = "event_comment_more"
    const val EVENT_ADD_COMMENT = "event_add_comment"


    /**
     * VideoSync
     */
    const val EVENT_VIDEO_SYNC = "event_video_sync"

    /**
     * 夺命连环Call
     */
    const val EVENT_MY_EXIT_MIC = "event_exit_mic"
    /**
     * The value event_image is a leading substring of event_image_update_image and of both image
     * send keys.
     */
    const val EVENT_IMAGE = "event_image"

    /**
     * 云语音
     */
    const val EVENT_VOICE_INVITE = "event_voice_invite"
    /**
     * The value spells out voice_channel where the name says VCHANNEL.
     */
    const val EVENT_MESSAGE_VCHANNEL = "event_message_voice_channel"

    /**
     * 语音提醒
     */
    const val EVENT_SOFT = "event_soft"
    const val EVENT_LONG = "event_long"

    /**
     * 推送
     */
    const val EVENT_RECEIVE_NOTIFY = "event_receive_notify"
    /**
     * Names in this group put NOTIFY first, but values put notify last; this one also drops JUST
     * and reads event_message_notify.
     */
    const val EVENT_NOTIFY_JUST_MESSAGE = "event_message_notify"
    const val EVENT_NOTIFY_NEW_PRAISE = "event_new_praise_notify"
    const val EVENT_NOTIFY_NEW_COMMENT = "event_new_comment_notify"
    const val EVENT_NOTIFY_NEW_REPLY = "event_new_reply_notify"
    const val EVENT_NOTIFY_AT_GROUP = "event_at_group_notify"
    const val EVENT_NOTIFY_MEMBER_REMOVE = "event_remove_member_notify"
    const val EVENT_NOTIFY_ACTION_MESSAGE = "event_message_action_notify"
    const val EVENT_NOTIFY_NEW_JOIN = "event_new_join_notify"
    const val EVENT_NOTIFY_NEW_MANAGER_GROUP = "event_new_manager_notify"

    /**
     * 麦序
     */
    const val EVENT_MY_JOIN_MIC = "event_join_mic"
    /**
     * Mic values drop MY_ from their names, as EVENT_MY_EXIT_MIC above does with event_exit_mic.
     */
    const val EVENT_MY_ROLE_UPDATE = "event_my_role_update"
    const val EVENT_MY_MUTE_MIC = "event_mute_mic"
    const val EVENT_MY_OPEN_MIC = "event_open_mic"
    const val EVENT_MY_OPEN_MIC_SUC = "event_open_mic_suc"
    /**
     * Despite LIKE in the name, the value is event_comment_update, so a receiver testing that
     * string gets this constant.
     */
    const val EVENT_LIKE_UPDATE = "event_comment_update"
    const val EVENT_LIKE_CLICK = "event_like_click"
    const val EVENT_SPEAKER_INFO = "event_speaker_info"

    /**
     * 通用
     */
    const val EVENT_KEYBOARD_STATE = "event_keyboard_state"
    const val EVENT_DISMISS_ONLINE_LIST = "event_dismiss_online_list"

    /**
     * 选择器相关
     */
    const val EVENT_IMAGE_SINGLE_SEND = "event_image_single_send"
    const val EVENT_IMAGE_GROUP_SEND = "event_image_group_send"
    /**
     * This value and the next are upper case and must be compared exactly as written, SUCESS
     * included.
     */
    const val EVENT_IMAGE_UGC = "EVENT_IMAGE_UGC"
    const val EVENT_UPLOAD_SUCESS = "EVENT_UPLOAD_SUCESS"

    /**
     * 呐爱
     */
    const val EVENT_YOU_ME_EVENT = "you_me_event"
    /**
     * Both you_me values lack the event_ prefix.
     */
    const val EVENT_YOU_ME_BROADCAST = "you_me_broadcast"

    /**
     * 群成员管理
     */
    const val EVENT_VOICE_KICK_OFF = "event_voice_kick_off"
    /**
     * The removed value keeps msg before removed, while the delete values put delete first, as in
     * event_delete_msg_single.
     */
    const val EVENT_MSG_REMOVED_SINGLE = "event_msg_removed_single"
    const val EVENT_MSG_DELETE_SINGLE = "event_delete_msg_single"
    const val EVENT_MSG_DELETE_GROUP = "event_delete_msg_group"
    const val EVENT_MSG_DELETE_REMOTE = "event_delete_msg_remote"
    const val EVENT_SUBSCRIBE_GROUP = "event_subscribe_group"
    /**
     * The resend values put resend before msg: event_resend_msg_single and event_resend_msg_group.
     */
    const val EVENT_MSG_RESEND_SINGLE = "event_resend_msg_single"
    const val EVENT_MSG_RESEND_GROUP = "event_resend_msg_group"
    const val EVENT_VIEW_SCROLL = "event_view_scroll"
    /**
     * The value event_view_adapter adds view, which the name EVENT_ADAPTER does not have.
     */
    const val EVENT_ADAPTER = "event_view_adapter"
    const val EVENT_TAB = "event_tab"
    const val EVENT_HOME_TAB = "event_home_tab"
    const val EVENT_HOME_TAB_RESELECT = "event_home_tab_reselect"
    const val EVENT_CHANNEL_JOIN_SUCCESS = "event_channel_join_success"
    /**
     * The value reorders the name as event_set_group_manager, mirroring the cancel key above.
     */
    const val EVENT_GROUP_SET_MANAGER = "event_set_group_manager"

    /**
     * 设置提权
     */
    const val EVENT_GROUP_REMOVE_MEMBER = "event_remove_group_member"
    /**
     * The value event_single_audit_notice differs from EVENT_NEW_AUDIT_NOTICE's
     * event_new_audit_notice, so the two are received separately.
     */
    const val EVENT_NEW_SINGLE_AUDIT = "event_single_audit_notice"

    //权限检测
    const val EVENT_CHECK_PERMISSION = "event_check_permission"
}
