/*
 * Sends videos to a group through the file upload flow, with message type 2 and request type 4,
 * and changes what content is handed to the upload.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.media.OssMediaHelper;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 群组中发送视频消息
 */
public class GroupVideoMsgSender extends BaseGroupFileMsgSender {

    public GroupVideoMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected int getMsgType() {
        return 2;
    }

    @Override
    protected String getUploadContent(String content) {
        // The stored content is passed through OssMediaHelper to get a local video path, and that
        // path, not the raw content, is what gets uploaded.
        return OssMediaHelper.Companion.getVideoPathLocal(content);
    }

    @Override
    protected String getRequestType() {
        return "4";
    }
}
