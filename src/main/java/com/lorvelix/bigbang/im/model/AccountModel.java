/*
 * Holds one UserInfoModel as an account payload; the setter returns this, so calls can be chained.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class AccountModel implements IMBaseModel {

    private UserInfoModel account;

    public UserInfoModel getAccount() {
        return account;
    }

    public AccountModel setAccount(UserInfoModel account) {
        this.account = account;
        return this;
    }
}
