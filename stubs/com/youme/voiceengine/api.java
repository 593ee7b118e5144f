package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the YouMe voice engine and its server, which can't be had here (a native engine
 * with a voice server behind it). It keeps the channel, the role and the mute state and answers
 * through the callback on the main thread, with the event codes the app's mic logic reads. No
 * audio is captured or played.
 */
public final class api {
    private static final int EVENT_JOIN_OK = 2;
    private static final int EVENT_LEAVED_ALL = 5;
    private static final int EVENT_BGM_STOPPED = 13;
    private static final int EVENT_BGM_FAILED = 14;
    private static final int EVENT_LOCAL_MIC_ON = 29;
    private static final int EVENT_LOCAL_MIC_OFF = 30;
    private static final int EVENT_LOCAL_SPEAKER_ON = 31;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static YouMeCallBackInterface sCallback;
    private static String sUserId;
    private static String sChannelId;
    private static int sRole;
    private static boolean sMicMute;
    private static boolean sSpeakerMute;
    private static boolean sPaused;
    private static boolean sHeadsetMonitor;
    private static String sBgmPath;
    private static boolean sBgmPaused;

    private api() {
    }

    public static void SetCallback(YouMeCallBackInterface callback) {
        sCallback = callback;
    }

    /**
     * Joining always succeeds at once here, with no voice server to answer. The engine's join
     * result comes from its server.
     */
    public static void joinChannelSingleMode(String userId, String channelId, int role) {
        // single mode: one channel at a time
        if (sChannelId != null && !sChannelId.equals(channelId)) {
            leaveChannelAll();
        }
        sUserId = userId;
        sChannelId = channelId;
        sRole = role;
        sPaused = false;
        post(EVENT_JOIN_OK, channelId, userId);
    }

    public static void leaveChannelAll() {
        if (sChannelId == null) {
            return;
        }
        String channelId = sChannelId;
        if (sBgmPath != null) {
            sBgmPath = null;
            post(EVENT_BGM_STOPPED, channelId, "");
        }
        sChannelId = null;
        sRole = 0;
        post(EVENT_LEAVED_ALL, channelId, sUserId);
    }

    public static boolean isInChannel(String channelId) {
        return sChannelId != null && sChannelId.equals(channelId);
    }

    public static boolean isJoined() {
        return sChannelId != null;
    }

    public static void pauseChannel() {
        sPaused = true;
    }

    public static void resumeChannel() {
        sPaused = false;
    }

    public static void setUserRole(int role) {
        sRole = role;
    }

    public static int getUserRole() {
        return sRole;
    }

    public static void setMicrophoneMute(boolean mute) {
        sMicMute = mute;
        if (sChannelId != null) {
            post(mute ? EVENT_LOCAL_MIC_OFF : EVENT_LOCAL_MIC_ON, sChannelId, sUserId);
        }
    }

    public static void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
        if (sChannelId != null && !mute) {
            post(EVENT_LOCAL_SPEAKER_ON, sChannelId, sUserId);
        }
    }

    public static void setHeadsetMonitorOn(boolean on) {
        sHeadsetMonitor = on;
    }

    // Audio settings of the engine: with no audio here they change nothing that is reported.
    public static void setAutoSendStatus(boolean autoSend) {
    }

    public static void setMicLevelCallback(int maxLevel) {
    }

    public static void setFarendVoiceLevelCallback(int maxLevel) {
    }

    public static void setVadCallbackEnabled(boolean enabled) {
    }

    public static void setChannelAudioMode(int mode) {
    }

    /**
     * A file that can't be read fails at once; otherwise the music counts as playing until the
     * channel is left.
     */
    public static void playBackgroundMusic(String path, boolean repeat) {
        if (path == null || !new File(path).canRead()) {
            post(EVENT_BGM_FAILED, sChannelId == null ? "" : sChannelId, path == null ? "" : path);
            return;
        }
        // The repeat flag is ignored, because no track is ever played here. The engine uses it to
        // loop the track.
        sBgmPath = path;
        sBgmPaused = false;
    }

    public static void pauseBackgroundMusic() {
        sBgmPaused = sBgmPath != null;
    }

    public static void resumeBackgroundMusic() {
        sBgmPaused = false;
    }

    /**
     * The kick is the server's business: the other user is not known here, so nothing changes.
     */
    public static void kickOtherFromChannel(String userId, String channelId, int forbidSeconds) {
    }

    /**
     * Every event goes out with error code 0, so the app never sees a failed join or a device
     * error, unlike the engine, which reports those through this callback. onMemberChange,
     * onBroadcast and onRequestRestAPI are never called by this stub.
     */
    private static void post(final int event, final String channelId, final Object param) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                YouMeCallBackInterface callback = sCallback;
                if (callback != null) {
                    callback.onEvent(event, 0, channelId, param == null ? "" : param);
                }
            }
        });
    }
}
