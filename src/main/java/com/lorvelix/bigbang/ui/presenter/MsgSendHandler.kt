/*
 * Sends text, image, voice and video messages to a group session through SimpleIMManager and
 * mirrors each send's progress in the chat list. Every send passes a callback whose onSending goes
 * to setSending, while success and failure both go to setSendResult. Both methods look the message
 * up in the roomHandler message list. If it is absent, they append it, notify an insertion at the
 * last position and ask the scroll listener to jump to the end. Otherwise they notify a change at
 * the found index, so adapter positions must stay aligned with that list. All updates are dropped
 * once the activity is finishing.
 */
package com.lorvelix.bigbang.ui.presenter

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.adapter.BaseChatAdapter
import com.lorvelix.bigbang.ui.listener.IScrollListener
import com.lorvelix.bigbang.ui.model.PayloadInfo
import com.lorvelix.log.CommonLogger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MsgSendHandler(
    private val mActivity: FragmentActivity,
    internal var mAdapter: BaseChatAdapter?,
    private var mScrollListener: IScrollListener?
) {

    private val TAG = "IMLogic#${javaClass.simpleName}"

    /**
     * Shared callback for image, voice and video sends. Success and failure are handled the same
     * way and differ only in log level.
     */
    internal val mSendMessageCallback = object :ISendCallBack<SimpleMsgModel> {
        override fun onSending(model: SimpleMsgModel?, process: Int) {
            setSending(model, process)
        }

        override fun onSendSuccess(model: SimpleMsgModel?) {
            CommonLogger.i(getTAG(), "send msg success, requestId=${model?.requestId}")
            setSendResult(model)
        }

        override fun onSendFailed(model: SimpleMsgModel?) {
            CommonLogger.e(getTAG(), "send msg failed, requestId=${model?.requestId}")
            setSendResult(model)
        }
    }

    /**
     * Text sends use their own callback so that the sending state can be held back for fast sends.
     */
    fun sendTextMessage(sessionId: String?, msgContent: String) {
        SimpleIMManager.getInst().sendGroupTextMessage(getPreferContent(msgContent), sessionId, object : ISendCallBack<SimpleMsgModel> {

            private val startTime = System.currentTimeMillis()
            private var disposable: Disposable? = null

            // Sending state is shown no earlier than 500 ms after the send started
            override fun onSending(model: SimpleMsgModel?, process: Int) {
                // Example: if onSending arrives 200 ms after the send started, a 300 ms timer is
                // scheduled and setSending runs on the main thread when it fires.
                val duration = System.currentTimeMillis() - startTime
                if (duration > 500) {
                    setSending(model, process)
                } else {
                    disposable = Observable.just(true).delay(500 - duration, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            setSending(model, process)
                        }
                }
            }

            override fun onSendSuccess(model: SimpleMsgModel?) {
                // Disposing after the result is applied cancels a pending delayed sending update,
                // so it cannot fire after the final state.
                setSendResult(model)
                disposable?.dispose()
            }

            override fun onSendFailed(model: SimpleMsgModel?) {
                setSendResult(model)
                disposable?.dispose()
            }
        })
    }

    /**
     * Content longer than 1024 characters is cut to its first 1023 characters. Shorter content is
     * trimmed of surrounding whitespace instead.
     */
    private fun getPreferContent(content: String): String {
        return if(content.length > 1024) {
            content.substring(0, 1023)
        } else {
            content.trim()
        }
    }

    internal fun setSending(sendingModel: SimpleMsgModel?, process: Int) {
        if (mActivity.isFinishing || sendingModel == null) return

        // roomHandler is null-checked here, so a missing handler skips the whole update.
        val msgIndex = SimpleIMManager.getInst().roomHandler?.findMsg(sendingModel)
        msgIndex?.also {
            if (it == -1) {
                val msgSize = SimpleIMManager.getInst().roomHandler.addSingleMsg(sendingModel, false)
                mAdapter?.notifyItemInserted(msgSize - 1)
                mScrollListener?.requestScrollToLast()
            } else {
                // An existing message is only refreshed for a positive progress. The PayloadInfo
                // payload asks the adapter for a partial rebind rather than a full one.
                if (process > 0) {
                    mAdapter?.notifyItemChanged(it, PayloadInfo(1, process))
                }
            }
        }
    }

    fun sendImageMessage(sessionId: String?, imageInfo: ImageInfo) {
        if (!ifSend()) return

        val extraModel = MsgExtraModel(imageInfo)
        // Originals and GIFs record their size in kilobytes by integer division, so 5000 bytes
        // gives 4. Other images record 0.
        if (imageInfo.original || imageInfo.type == "gif") {
            extraModel.size = (imageInfo.size / 1024).toInt()
            realSendImageMsg(sessionId, imageInfo.path, extraModel)
        } else {
            extraModel.size = 0
            realSendImageMsg(sessionId, imageInfo.path, extraModel)
        }
    }

    fun realSendImageMsg(sessionId: String?, path: String, extraModel: MsgExtraModel) {
        SimpleIMManager.getInst().sendGroupImageMessage(path, sessionId, extraModel, mSendMessageCallback)
    }

    fun getTAG(): String {
        return TAG
    }

    fun sendVoiceMessage(sessionId: String?, info: ImageInfo) {
        val extraModel = MsgExtraModel(info)
        SimpleIMManager.getInst().sendGroupAudioMessage(info.path, sessionId, extraModel, mSendMessageCallback)
    }

    fun sendVideoMessage(sessionId: String?, info: ImageInfo) {
        if (!ifSend()) return

        // The content built by OssMediaHelper from the media info is passed in the path position
        // of the video send.
        realSendVideoMsg(sessionId, OssMediaHelper.generateVideoMsgContent(info), MsgExtraModel(info))
    }

    fun realSendVideoMsg(sessionId: String?, path: String, extraModel: MsgExtraModel) {
        SimpleIMManager.getInst().sendGroupVideoMessage(path, sessionId, extraModel, mSendMessageCallback)
    }

    internal fun setSendResult(msgModel: SimpleMsgModel?) {
        if (mActivity.isFinishing) return

        msgModel?.let {
            // Here the message is matched by request id against the message list, unlike
            // setSending, which uses roomHandler.findMsg.
            val msgIndex = IMUtils.findMsgByRequestId(SimpleIMManager.getInst().roomHandler.msgList, msgModel)
            if (msgIndex == -1) {
                val msgSize = SimpleIMManager.getInst().roomHandler.addSingleMsg(msgModel, false)
                var index = msgSize - 1
                CommonLogger.i(TAG, "setSendResult, add msgIndex=$index")
                mAdapter?.notifyItemInserted(index)
                mScrollListener?.requestScrollToLast()
            } else {
                CommonLogger.i(TAG, "setSendResult, change msgIndex=$msgIndex")
                // No payload is passed here, so the adapter rebinds the whole item to show the
                // final send state.
                mAdapter?.notifyItemChanged(msgIndex)
            }
        }
    }

    private fun ifSend(): Boolean {
        return true
    }
}
