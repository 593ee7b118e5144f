/*
 * Top-level login reply: code and message strings, an int is_new, and nested DeviceInfo,
 * AccountInfo, LoginInfo, RegStepInfo and a DeviceInfo list, each bound from its own key; any part
 * missing from the JSON stays null.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResultInfo implements IBaseModel {

    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("is_new")
    public int isNew;

    @SerializedName("device_info")
    public DeviceInfo deviceInfo;

    @SerializedName("account_info")
    public AccountInfo accountInfo;

    @SerializedName("login_info")
    public LoginInfo loginInfo;

    @SerializedName("all_reg_steps")
    public RegStepInfo allRegSteps;

    @SerializedName("login_device_list")
    public List<DeviceInfo> loginDeviceList;

}
