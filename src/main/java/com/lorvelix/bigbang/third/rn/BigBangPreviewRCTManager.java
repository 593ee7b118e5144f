/*
 * React Native bridge module for the game preview screen, registered as BigBangPreviewRCTManager.
 * Construction hands the React context to RNEventDispatcher as the preview context. JS calls then
 * post fold progress to EventDispatcher, or read and set the music-stream volume as a 0 to 1
 * fraction through a lazily fetched AudioManager.
 */
package com.lorvelix.bigbang.third.rn;

import android.media.AudioManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.log.CommonLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏预览 RN交互
 */

public class BigBangPreviewRCTManager extends ReactContextBaseJavaModule {
    public static final String REACT_NATIVE_CLASSNAME = "BigBangPreviewRCTManager";
    public static final String EVENT_NAME = "BigBangPreviewEvent";
    private ReactApplicationContext context;
    private AudioManager audioManager;
    /**
     * Maximum music-stream volume; it stays 0 until the first getManager call fills it in.
     */
    private int maxVolume;

    public BigBangPreviewRCTManager(ReactApplicationContext context) {
        super(context);
        this.context = context;
        RNEventDispatcher.getInstance().initPreviewContext(context);
    }

    @ReactMethod
    public void gameFoldStatue(int progress) {
        CommonLogger.d("BigBangPreviewRCTManager", "gameFoldState:" + progress);
        EventDispatcher.getInstance().postEvent("event_game_folder_state", progress);
    }

    public void sendMessage(String msg) {
        CommonLogger.d("BigBangPreviewRCTManager", "sendMessage:" + msg);
        SimpleIMManager.getInst().sendRawMsgToServer(msg, null);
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

    @ReactMethod
    public void getVideoVolume(Callback callback) {
        // getManager runs before maxVolume is read, so the divisor is already set; for example,
        // level 6 of a maximum 15 returns 0.4.
        callback.invoke(getManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / maxVolume);
    }

    @ReactMethod
    public void changeVideoVolume(String volume) {
        // The string is parsed, scaled and truncated, so "0.5" with a maximum of 15 sets level 7;
        // a non-numeric string makes Float.valueOf throw NumberFormatException.
        getManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) (Float.valueOf(volume) * maxVolume), AudioManager.FLAG_PLAY_SOUND);
    }

    private AudioManager getManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return audioManager;
    }

}
