/*
 * Holds a user's comment, chat and notification switches as integers. notice_msg and
 * notice_no_disturb start at -1, the rest at 0, and the no-disturb start and end times start
 * empty.
 */
package com.lorvelix.bigbang.ui.model.set

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class UserSetting : IBaseModel{
    var comment_allow: Int = 0
    var comment_home: Int = 0
    var notice_msg: Int = -1
    var notice_chat_allow: Int = 0
    var notice_comment_allow: Int = 0
    var notice_good_allow: Int = 0
    var chat_allow: Int = 0
    var notice_no_disturb: Int = -1
    var notice_no_start_time: String = ""
    var notice_no_end_time: String = ""
}
