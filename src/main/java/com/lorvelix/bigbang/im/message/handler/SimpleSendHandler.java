/*
 * Routes "response" packets back to whoever sent the matching request. setRequestHandler stores a
 * listener under its request id, and match accepts only the "response" action. handleMessage then
 * looks the id up, hands the packet over and drops the entry.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.log.CommonLogger;

import java.util.HashMap;
import java.util.Map;

public class SimpleSendHandler implements ISendHandler {

    private static final String TAG =  "IMLogic#"+ SimpleSendHandler.class.getSimpleName();

    /**
     * Maps request id to listener. It is filled by setRequestHandler and loses one entry each time
     * a response is delivered.
     */
    protected final Map<String, IRequestListener> mListenerMap = new HashMap<>();

    @Override
    public boolean handleMessage(BaseMsgModel msg) {
        if(msg == null){
            CommonLogger.e(TAG , "handleMessage msg is empty");
            return false;
        }
        String requestId = msg.getRequestId();
        CommonLogger.i(TAG , "handleMessage requestId="+requestId);
        IRequestListener iRequestListener = mListenerMap.get(requestId);
        if(iRequestListener != null){
            iRequestListener.handleMessage(msg);
            // Removed after delivery, so a second response with the same id finds nothing and
            // returns false unless the id was registered again.
            mListenerMap.remove(requestId);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean match(String action) {
        return TextUtils.equals(getAction() , action);
    }

    @Override
    public void setRequestHandler(String requestId, IRequestListener listener) {
        mListenerMap.put(requestId , listener);
    }

    public String getAction(){
        return "response";
    }
}
