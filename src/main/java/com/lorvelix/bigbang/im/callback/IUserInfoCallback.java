/*
 * Delivers a fetched SimpleUserModel, or an error code and message on failure.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.database.model.SimpleUserModel;

public interface IUserInfoCallback {
    void onGetUserSucceed(SimpleUserModel userModel);

    void onGetUserFailed(int errorCode, String errorMessage);
}
