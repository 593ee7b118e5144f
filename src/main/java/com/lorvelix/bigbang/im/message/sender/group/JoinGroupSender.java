/*
 * Builds the body of the join_group control command from a target id that combines the group id
 * with a reconnect flag, plus an optional source description, and sends it through the group
 * control base.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.GroupTalkBodyModel;
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 加入群聊天
 */
public class JoinGroupSender extends BaseGroupCtlMsgSender<GroupTalkBodyModel> {

    public JoinGroupSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected GroupTalkBodyModel buildMsgBodyModel(String requestId, String uid, String toId, Object content, long groupKey, MsgExtraModel extraModel) {
        GroupTalkBodyModel bodyModel = new GroupTalkBodyModel();
        try {
            // 格式: 群id_是否重连
            String[] toIds = toId.split("_");
            bodyModel.setGroupId(toIds[0]);
            bodyModel.setIsReconnect(Integer.parseInt(toIds[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only non-empty String content is parsed into a JoinFromInfoModel; otherwise the from
        // field stays unset.
        if (content instanceof String) {
            String from = (String) content;
            if (!TextUtils.isEmpty(from)) {
                JoinFromInfoModel infoModel = JoinFromInfoModel.fromString(from);
                bodyModel.setFrom(infoModel);
            }
        }
        // requestId, uid, groupKey and extraModel are not used in this body.
        return bodyModel;
    }

    @Override
    protected String getSendAction() {
        return "join_group";
    }
}
