/*
 * Sends images to a group through the file upload flow, with message type 1 and request type 2,
 * and picks the compression quality from the size stored on the record.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.database.model.SimpleMsgExtra;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 群聊中发送图片消息
 */
public class GroupImageMsgSender extends BaseGroupFileMsgSender {

    public GroupImageMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected int getMsgType() {
        return 1;
    }

    @Override
    protected int getCompressQuality(SimpleMsgModel dbModel) {
        SimpleMsgExtra extra = dbModel.getExtra();
        // 图片大小为0时，设置压缩质量为50
        if (extra != null && extra.getSize() == 0) {
            return 50;
        }
        return super.getCompressQuality(dbModel);
    }

    @Override
    protected String getRequestType() {
        return "2";
    }
}
