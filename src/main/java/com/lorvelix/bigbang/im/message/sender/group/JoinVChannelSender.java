/*
 * Builds the body of the join_voice control command, using the target id unchanged as the group
 * id, and sends it through the group control base.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.JoinVChannelBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 加入或者创建几方会话
 */
public class JoinVChannelSender extends BaseGroupCtlMsgSender<JoinVChannelBodyModel> {

    public JoinVChannelSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected JoinVChannelBodyModel buildMsgBodyModel(String requestId, String uid, String toId, Object content, long groupKey, MsgExtraModel extraModel) {
        JoinVChannelBodyModel bodyModel = new JoinVChannelBodyModel();
        bodyModel.setGroupId(toId);
        // Any non-empty String content sets the owner flag to 1; null, empty or non-String content
        // leaves it unset, and the text itself is never stored.
        if (content instanceof String && !TextUtils.isEmpty((String) content)) {
            bodyModel.setIsOwner(1);
        }
        return bodyModel;
    }

    @Override
    protected String getSendAction() {
        return "join_voice";
    }
}
