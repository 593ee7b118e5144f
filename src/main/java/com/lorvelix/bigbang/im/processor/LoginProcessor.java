/*
 * Logs the user into the IM service through an IMPresenter and builds the auth headers from cached
 * device info. If no presenter was supplied, login asks SimpleIMManager for one. If there is still
 * none, it starts a connection and returns without logging in, so login must be called again once
 * the presenter exists. The header map is cached until logout or until the cached IM token
 * changes.
 */
package com.lorvelix.bigbang.im.processor;

import android.text.TextUtils;

import com.lorvelix.bigbang.common.CommonCache;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.ui.model.login.DeviceInfo;
import com.lorvelix.im.sdk.callback.IMPresenter;

import java.util.HashMap;
import java.util.Map;

public class LoginProcessor {

    private IMPresenter mPresenter;
    /**
     * Cached auth headers. getAuthHeader rebuilds the map when it is null or its token no longer
     * matches the device info.
     */
    private Map<String , String> mAuthHeader;

    public LoginProcessor(IMPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    public void login() {
        // made before the IM service bound, it takes the presenter once it is there
        if(mPresenter == null){
            mPresenter = SimpleIMManager.getInst().getPresenter();
        }
        if(mPresenter == null){
            // This path ends without a login attempt; only the IM connection is started.
            SimpleIMManager.getInst().connectToIM();
            return;
        }
        // Calling login while already logged in does nothing, so repeated calls do not log in
        // again.
        if (mPresenter.isLogin()) {
            return;
        }
        // The header passed here is null when CommonCache has no device info yet.
        mPresenter.login(getAuthHeader());
    }

    public void logout(){
        if(mPresenter != null){
            mPresenter.logOut();
        }
        // Clearing the cache makes the next login rebuild the headers from current device info.
        mAuthHeader = null;
    }

    private Map<String , String> getAuthHeader(){
        DeviceInfo deviceInfo = CommonCache.getInstance().getDeviceInfo();
        if(deviceInfo == null){
            return null;
        }
        // Only a change in imToken triggers a rebuild; TextUtils.equals treats two nulls as equal.
        // If uid or deviceID change while the token stays the same, the old map is reused.
        if(mAuthHeader == null || !TextUtils.equals(mAuthHeader.get("X-App-Imtoken") ,deviceInfo.imToken )){
            mAuthHeader = new HashMap<>();
            mAuthHeader.put("X-App-Uid" , deviceInfo.uid);
            mAuthHeader.put("X-App-Deviceid" , deviceInfo.deviceID);
            mAuthHeader.put("X-App-Imtoken" , deviceInfo.imToken);
        }
        return mAuthHeader;
    }
}
