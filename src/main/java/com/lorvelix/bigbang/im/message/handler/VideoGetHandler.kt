/*
 * Handles IM messages whose action is "get_video_group". The body is parsed into a VideoBodyModel.
 * When both the raw message and the body are present, the body is posted as "event_video_sync".
 * VideoSetHandler posts under that same event name.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.VideoBodyModel
import com.lorvelix.log.CommonLogger

/**
 * 获取视频包信息
 */

class VideoGetHandler(parser: IMessageParser) : BaseMessageHandler<VideoBodyModel>(parser) {

    val TAG = "IMLogic#" + javaClass.simpleName

    /**
     * 获取action
     */
    override fun getAction(): String {
        return "get_video_group"
    }

    /**
     * 解析msg body数据
     */
    override fun parseBody(bodyStr: String?): VideoBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, VideoBodyModel::class.java)
    }

    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: VideoBodyModel?): Boolean {
        // A null raw message or a null body is only logged. The method returns false and nothing
        // is posted.
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        // 通知视频包信息
        notifyVideoInfo(bodyModel);

        return true
    }

    private fun notifyVideoInfo(bodyModel: VideoBodyModel) {
        // Subscribers get the parsed body alone. The raw message is not passed on.
        EventDispatcher.getInstance().postEvent("event_video_sync", bodyModel);
    }
}
