/*
 * Video message body with content, total duration, a played flag and a play position; it is
 * Java-serializable.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.im.sdk.model.IMBaseModel

import java.io.Serializable

class VideoBodyModel : IBaseModel,IMBaseModel,Serializable {
    var res_content: String? = null
    var res_duration :Long=0//视频消息---视频总时长
    var is_play : Int = 0//是否播放
    var res_pos: Int = 0//播放时长
}
