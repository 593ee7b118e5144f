package com.youme.voiceengine;

/**
 * Stand-in for the YouMe voice engine's callback (the SDK can't be had here): what the engine
 * stand-in {@link api} reports to the app.
 */
public interface YouMeCallBackInterface {

    void onEvent(int eventType, int errorCode, String channelID, Object param);

    void onRequestRestAPI(int requestID, int errorCode, String query, String result);

    void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate);

    void onBroadcast(int broadcastType, String channelID, String param1, String param2, String content);
}
