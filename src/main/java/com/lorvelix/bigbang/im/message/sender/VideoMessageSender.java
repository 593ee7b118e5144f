/*
 * Sends video as file messages. It supplies message type 2 and request type "4", and overrides the
 * hook that chooses the upload content.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.media.OssMediaHelper;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 视频消息
 */
public class VideoMessageSender extends BaseFileMessageSender {

    public VideoMessageSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    /**
     * Uploads whatever OssMediaHelper.getVideoPathLocal returns for the given path. The image
     * sender does not override this hook.
     */
    @Override
    protected String getUploadContent(String path) {
        return OssMediaHelper.Companion.getVideoPathLocal(path);
    }

    @Override
    protected int getMsgType() {
        return 2;
    }

    @Override
    protected String getRequestType() {
        return "4";
    }

}
