/*
 * Sends one-to-one messages whose content is a local file. After the message is saved,
 * uploadFileToServer uploads the file through UpLoadManager and claims the send. Upload progress
 * is forwarded to the callback. A successful upload puts the returned url into the outgoing body
 * before the packet is sent.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.common.upload.UpLoadManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;

import java.lang.ref.WeakReference;

public abstract class BaseFileMessageSender extends BaseSingleMsgSender {

    public BaseFileMessageSender(IMPresenter presenter, IMessageParser messageParser){
        super(presenter , messageParser);
    }

    @Override
    protected String getRequestType() {
        return "5";
    }

    /**
     * Hook for subclasses to change what is handed to the uploader; by default it is the stored
     * content unchanged.
     */
    protected String getUploadContent(String content){
        return content;
    }

    /**
     * Default of -1 is passed as the first upload argument; subclasses can return a per-message
     * quality instead.
     */
    protected int getCompressQuality(SimpleMsgModel msg){
        return -1;
    }

    @Override
    protected boolean uploadFileToServer(final SimpleMsgModel dbModel , final BaseMsgModel<SingleMsgBodyModel> sendModel, final WeakReference<ISendCallBack> callBack) {
        UpLoadManager.getInstance().uploadSingleChatFile(getCompressQuality(dbModel) , getUploadContent(dbModel.getContent()) , dbModel.getToId(), new UploadCallBack() {
            @Override
            public void onProgressChanged(float ratio) {
                if(callBack != null && callBack.get() != null){
                    // The float ratio is truncated to int, so 0.99 reaches the callback as 0.
                    callBack.get().onSending(dbModel, (int) ratio);
                }
            }

            @Override
            public void onSuccess(String url) {
                // audio messages keep the uploaded url as their local content
                if (dbModel.getType() == 3) {
                    dbModel.setContent(url);
                }
                sendModel.getBody().setMessage(url);
                sendMsgToServer(sendModel, dbModel, callBack);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The status is changed and the failure reported only while the callback is still
                // reachable.
                if(callBack != null && callBack.get() != null){
                    dbModel.setStatus(2);
                    callBack.get().onSendFailed(dbModel);
                }
            }
        });
        // Returning true tells BaseSingleMsgSender not to send the packet itself; the send happens
        // later in onSuccess.
        return true;
    }


}
