/*
 * Carries one JSON field, has_account, read as a String rather than a boolean.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

public class CheckMobileInfo implements IBaseModel {

    @SerializedName("has_account")
    public String hasAccount;
}
