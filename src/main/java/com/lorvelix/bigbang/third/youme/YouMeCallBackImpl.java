/*
 * Callback sink for the voice engine. Events and broadcasts are logged and republished on
 * EventDispatcher as you_me_event and you_me_broadcast models, while REST replies and member
 * changes are only logged. onEvent drops types 20 and 21 and throttles types 22 and 66 through one
 * shared timestamp.
 */
package com.lorvelix.bigbang.third.youme;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.third.youme.model.YouMeBroadcastModel;
import com.lorvelix.bigbang.third.youme.model.YouMeEventModel;
import com.lorvelix.log.CommonLogger;
import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;

public class YouMeCallBackImpl implements YouMeCallBackInterface {
    private static final String TAG = "IMLogic#Mic" + YouMeCallBackImpl.class.getSimpleName();
    /**
     * The timestamp starts at construction time, so a type 22 or 66 event within the first 2000 ms
     * is dropped too. Both types share it, so a 22 accepted at 0 ms blocks a 66 at 1500 ms.
     */
    private long mLastLevelTime = System.currentTimeMillis();

    @Override
    public void onEvent(int eventType, int iErrorCode, String channelID, Object param) {
        // 事件20、21不处理
        if (eventType != 20 && eventType != 21) {
            // 事件22、66每2秒最多处理一次
            if (eventType == 22 || eventType == 66) {
                long currTime = System.currentTimeMillis();
                // A gap of exactly 2000 ms still counts as too soon; the first event after, say,
                // 2001 ms passes and restarts the window.
                if (currTime - mLastLevelTime <= 2000) {
                    return;
                }
                mLastLevelTime = currTime;
            }
            CommonLogger.i(TAG, "onEvent eventType=" + eventType + ", errorCode=" + iErrorCode + ", channelID=" + channelID + ", param=" + param);
            EventDispatcher.getInstance().postEvent("you_me_event", new YouMeEventModel(eventType, iErrorCode, channelID, param));
        }
    }

    @Override
    public void onRequestRestAPI(int requestID, int iErrorCode, String strQuery, String strResult) {
        CommonLogger.i(TAG, "onRequestRestAPI requestID=" + requestID + ", errorCode=" + iErrorCode + ", queryParam=" + strQuery + ", resultJsonStr=" + strResult);
    }

    @Override
    public void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate) {
        // Logs only the size of the change list, not its entries.
        CommonLogger.i(TAG, "onMemberChange channelID=" + channelID + ", changeList=" + changeList.length + ", b=" + isUpdate);
    }

    @Override
    public void onBroadcast(int youMeBroadcast, String channelID, String param1, String param2,
                            String strContent) {
        CommonLogger.i(TAG, "onBroadcast youMeBroadcastType=" + youMeBroadcast + ", channelID=" + channelID + ", param1=" + param1 + ", param2=" + param2 + ", content=" + strContent);
        EventDispatcher.getInstance().postEvent("you_me_broadcast", new YouMeBroadcastModel(youMeBroadcast, channelID, param1, param2, strContent));
    }

}
