/*
 * Callbacks for room events: connection changes, message loads and edits, room settings and voice
 * state, and member movements. Every method returns void, so implementors react without reporting
 * a result back.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.database.model.SimpleUserModel;
import com.lorvelix.bigbang.im.model.UserInfoModel;
import com.lorvelix.bigbang.im.model.body.ExitGroupBodyModel;
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel;
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel;
import com.lorvelix.bigbang.im.model.body.KickOffBodyModel;
import com.lorvelix.bigbang.im.model.body.KickOffVoiceBodyModel;
import com.lorvelix.bigbang.ui.model.interact.InteractInfo;

import java.util.List;
import java.util.Map;

/**
 * 房间事件
 */
public interface IRoomInfoListener {

    /**
     * IM link state and general network state arrive through separate calls.
     */
    void onIMConnectState(boolean conncected);

    void onNetWorkState(boolean conncected);

    void onLiveMode(int mode);

    /**
     * ---消息---
     */
    void onLoadMsgs(List<SimpleMsgModel> msgs);
    void onMsgUpdate(SimpleMsgModel msg, int operator, boolean repeat);
    /**
     * Takes the same operator int as onMsgUpdate, but no repeat flag.
     */
    void onNewMsg(SimpleMsgModel msg, int operator);

    /**
     * ---房间的信息---
     */
    void onGroupInfoUpdate(GroupInfoBodyModel info);
    void onVoiceInvite();

    void onVoiceKickOff(KickOffVoiceBodyModel kickOff);

    /**
     * Speakers arrive as a plain string list rather than as user models.
     */
    void onSpeakerInfoUpdate(List<String> uids);

    void onPhotoListChange(InteractInfo interactInfo);

    void onPhotoIdChanged(int photoId);

    void onUserApply(UserInfoModel user);

    void onMyRoleUpdate(String role);

    /**
     * ---房间内人的变化---
     */
    void onMemberOnlineLoaded(List<SimpleUserModel> members);


    void onMemberOnlineUpdate(List<SimpleUserModel> members);

    /**
     * Unlike the online-member callbacks, the full member set comes as a string-to-string map.
     */
    void onMembersLoaded(Map<String,String> members);
    void onUserIn(JoinGroupBodyModel body);
    void onUserOut(ExitGroupBodyModel body);
    void onPrivacyChange(int privacyChange);
    void onKickOff(KickOffBodyModel kickOffBodyModel);

    void onReconnectSuccess();
}
