/*
 * Contract between native code and the React Native game view. It covers attaching a root view to
 * an activity and passing in game setup and configuration, such as sound-switch progress and
 * player index. It also covers pushing voice-member lists and game notices into the view.
 */
package com.lorvelix.bigbang.third.rn;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.UserInfoModel;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;

import java.util.ArrayList;

public interface IRNEvent {

    void setGameInfo(int type, float soundSwitchProgress, String gameId, String groupId, UserInfoModel extModel, InteractConfig config, int playerIndex, String modelStr, boolean vertical);

    void updateVoiceMembers(ArrayList<String> dataList);

    void sendGameConfig(float soundSwitchProgress, InteractConfig config, int showIndex);

    void attachApplication(ReactRootView mReactRootView, Activity currActivity, Bundle bundle, boolean vertical);

    void sendGameNotice(BaseMsgModel model);
}
