/*
 * Sends the control message for joining a talk. It overrides the body builder to return a
 * SingleTalkBodyModel and sends that body under the action "join_talk".
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.SingleTalkBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 加入漂流
 */
public class JoinTalkSender extends BaseSingleCtlMsgSender<SingleTalkBodyModel> {

    public JoinTalkSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    /**
     * Of all the arguments, only talkUid goes into the body. msgId, fromUid, content, warningTime
     * and extraModel are ignored here, so the body carries nothing but the target talk uid.
     */
    @Override
    protected SingleTalkBodyModel buildMsgBodyModel(String msgId, String fromUid, String talkUid,
                                                    Object content, long warningTime, MsgExtraModel extraModel) {
        SingleTalkBodyModel bodyModel = new SingleTalkBodyModel();
        bodyModel.setTalkUid(talkUid);
        return bodyModel;
    }

    @Override
    protected String getSendAction() {
        return "join_talk";
    }
}
