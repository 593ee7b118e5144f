/*
 * Handles IM messages whose action is "set_video_group". The body is parsed into a VideoBodyModel
 * and posted as "event_video_sync" when both arguments are non-null. This follows the same path as
 * VideoGetHandler.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.VideoBodyModel
import com.lorvelix.log.CommonLogger

/**
 * 更新视频包信息
 */

class VideoSetHandler(parser: IMessageParser) : BaseMessageHandler<VideoBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * 获取action
     */
    override fun getAction(): String {
        return "set_video_group"
    }

    /**
     * 解析msg body数据
     */
    override fun parseBody(bodyStr: String?): VideoBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, VideoBodyModel::class.java)
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: VideoBodyModel?): Boolean {
        // If either argument is null, the method returns false after logging and posts no event.
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // 通知新的视频包信息
        notifyNewVideoInfo(bodyModel);

        return true
    }

    private fun notifyNewVideoInfo(bodyModel: VideoBodyModel) {
        // VideoGetHandler uses this same event name. A listener therefore cannot tell from the
        // name whether the data came from a get message or a set message.
        EventDispatcher.getInstance().postEvent("event_video_sync", bodyModel);
    }
}
