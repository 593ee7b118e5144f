/*
 * Holds a message that failed to send, with its database row and a send callback held weakly so
 * this record does not keep it alive.
 */
package com.lorvelix.bigbang.im.model

import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.im.sdk.model.IMBaseModel

import java.lang.ref.WeakReference

/**
 * 发送失败的消息实体
 */
class SendFailedInfoModel(var mSendModel: BaseMsgModel<Any>?, var mDbModel: SimpleMsgModel?, var mCallBack: WeakReference<ISendCallBack<Any>>?) : IMBaseModel {

    var mSendStatus: Int? = 0
}
