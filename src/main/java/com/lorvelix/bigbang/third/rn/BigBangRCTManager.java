/*
 * React Native bridge module for the in-game screen, registered as BigBangRCTManager; construction
 * also hands its context to RNEventDispatcher as the game context. JS calls become EventDispatcher
 * posts (fold progress, avatar taps), toasts, confirm dialogs, analytics events, and volume and
 * in-ear monitoring control. The volume methods share the lazily cached AudioManager and
 * maxVolume. earReturn and getEarReturnState share the is_ear_return preference.
 */
package com.lorvelix.bigbang.third.rn;

import android.media.AudioManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.utils.ToastUtils;
import com.lorvelix.common.dialog.CommonFragmentDialog;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.prefs.ConfigPrefs;
import com.umeng.analytics.MobclickAgent;
import com.youme.voiceengine.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏 RN交互
 */

public class BigBangRCTManager extends ReactContextBaseJavaModule {
    public static final String REACT_NATIVE_CLASSNAME = "BigBangRCTManager";
    public static final String EVENT_NAME = "BigBangEvent";
    private ReactApplicationContext context;
    /**
     * Maximum music-stream volume; it is set on the first getManager call and stays 0 until then.
     */
    private int maxVolume;
    private AudioManager audioManager;

    public BigBangRCTManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        RNEventDispatcher.getInstance().initGameContext(reactContext);
    }

    @ReactMethod
    public void gameFoldStatue(int progress) {
        CommonLogger.d("BigBangRCTManager", "gameFoldState:" + progress);
        EventDispatcher.getInstance().postEvent("event_game_folder_state", progress);
    }

    @ReactMethod
    public void goUserCard(String uid) {
        CommonLogger.d("goUserCard======" + uid);
        // Posts the uid unchanged under event_rn_avatar for EventDispatcher subscribers.
        EventDispatcher.getInstance().postEvent("event_rn_avatar", uid);
    }

    @ReactMethod
    public void keyboardDismiss() {
        CommonLogger.d("keyboardDismiss======");
    }

    /**
     * 将原始im消息发送到服务器
     */
    public void sendMessage(String msg) {
        CommonLogger.d("BigBangRCTManager", "sendMessage:" + msg);
        SimpleIMManager.getInst().sendRawMsgToServer(msg, null);
    }

    @ReactMethod
    public void toast(String msg) {
        ToastUtils.INSTANCE.show(msg);
    }

    @ReactMethod
    public void getVideoVolume(Callback callback) {
        // Returns the current level as a fraction of the maximum, so 6 of 15 gives 0.4; getManager
        // is evaluated before maxVolume is read.
        callback.invoke(getManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / maxVolume);
    }

    @ReactMethod
    public void changeVideoVolume(String volume) {
        // Multiplies the fraction string by the maximum and truncates the result, so "0.5" with a
        // maximum of 15 sets level 7.
        getManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) (Float.valueOf(volume) * maxVolume), AudioManager.FLAG_PLAY_SOUND);
    }

    @ReactMethod
    public void getEarReturnState(Callback callback) {
        // Defaults to false when earReturn has never stored a value.
        callback.invoke(ConfigPrefs.getInstance().readBoolean("is_ear_return", false));
    }

    @ReactMethod
    public void earReturn(int state) {
        // Only state 1 turns monitoring on and any other value turns it off; the same boolean is
        // stored for getEarReturnState.
        api.setHeadsetMonitorOn(state == 1);
        ConfigPrefs.getInstance().write("is_ear_return", state == 1);
    }

    @ReactMethod
    public void alert(String title, String content) {
        // Any exception from building or showing the dialog is caught and dropped, so the JS call
        // returns with nothing reported.
        try {
            CommonFragmentDialog.Builder builder = new CommonFragmentDialog.Builder();
            CommonFragmentDialog dialog = builder.setTitle(title).setContent(content).setRightButton(R.string.txt_confirm, null).build();
            dialog.show(context);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void reportError(String msg){
        // Sends the message as the value of the analytics event event_error_reactnative.
        MobclickAgent.onEvent(context, "event_error_reactnative", msg);
    }


    @Override
    public String getName() {
        return REACT_NATIVE_CLASSNAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("Constant", "我是Native常量，传递给RN");
        return hashMap;
    }

    private AudioManager getManager() {
        if (audioManager == null) {
            // Caches the service and its maximum volume together, so later calls reuse both.
            audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return audioManager;
    }
}
