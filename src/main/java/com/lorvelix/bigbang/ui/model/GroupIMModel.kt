/*
 * Holds one group chat's state: its id, optional details, a status type, the message list and a
 * refresh time. All of these are mutable and have defaults, so an instance exists before any data
 * is filled in.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UserInfoModel

class GroupIMModel :IBaseModel{
    var groupId : String = ""
    var info : GroupIMInfo? = null
    var statusType : String? = null
    var messages : List<GroupIMMessage> = ArrayList()
    var refreshTime : Long=0;
    /**
     * Declared inner, so each GroupIMInfo needs an enclosing GroupIMModel instance to be created.
     */
    inner class GroupIMInfo{
        var subject : String? = null
        var album_type : String? = null
        var live_mode : Int = 0
        var online_count : Int = 0
        var voice_userinfos : List<UserInfoModel> = ArrayList()
    }

    class GroupIMMessage{
        var group_id : String? = null
        var uid : String? = null
        var message_id : String? = null
        var message_type : Int?=null
        var message : String?=null
        var ctime : String? = null
        var ctime_ts : Long? = null
    }
}
