/*
 * Uploads a message's local file before sending it to a group. uploadFileToServer starts the
 * upload and returns true, so prepareSendMsg does not send right away. When the upload succeeds,
 * the returned URL replaces the body message and the message is sent. When it fails, the stored
 * record is marked failed, and upload progress is passed on to the callback. Subclasses adjust the
 * upload through getCompressQuality and getUploadContent.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.common.upload.UpLoadManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;

import java.lang.ref.WeakReference;

/**
 * 群组中发送二进制文件消息，如图片，视频，音频等
 */
public abstract class BaseGroupFileMsgSender extends BaseGroupMsgSender {

    public BaseGroupFileMsgSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    @Override
    protected boolean uploadFileToServer(final SimpleMsgModel dbModel, final BaseMsgModel<GroupMsgBodyModel> sendModel,
                                         final WeakReference<ISendCallBack> callBack) {
        // The upload takes the compression quality, the content mapped to an upload path, and the
        // group id from the record's target id.
        UpLoadManager.getInstance().uploadGroupChatFile(getCompressQuality(dbModel), getUploadContent(dbModel.getContent()),
                dbModel.getToId(), new UploadCallBack() {
                    @Override
                    public void onSuccess(String uploadUrl) {
                        // The local content is replaced by the uploaded URL before sending, so the
                        // outgoing body carries the remote address.
                        sendModel.getBody().setMessage(uploadUrl);
                        sendMsgToServer(sendModel, dbModel, callBack);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        // The callback is held weakly; if it has been cleared, the failure is not
                        // reported and status 2 is not written to the record.
                        if (callBack != null && callBack.get() != null) {
                            dbModel.setStatus(2);
                            callBack.get().onSendFailed(dbModel);
                        }
                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        if (callBack != null && callBack.get() != null) {
                            // The float progress is truncated to an int, so 42.9 is reported as
                            // 42.
                            callBack.get().onSending(dbModel, (int) progress);
                        }
                    }
                });
        // Returning true tells prepareSendMsg that sending will happen later, from onSuccess, and
        // not immediately.
        return true;
    }

    /**
     * 获取文件压缩质量(非图片可以不压缩)
     */
    protected int getCompressQuality(SimpleMsgModel dbModel) {
        // This -1 default is what audio and video use, and also images whose stored size is not
        // zero.
        return -1;
    }

    /**
     * 获取文件上传路径
     */
    protected String getUploadContent(String content) {
        // By default the stored content is uploaded unchanged; the video sender overrides this.
        return content;
    }
}
