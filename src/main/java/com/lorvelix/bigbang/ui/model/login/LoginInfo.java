/*
 * Carries login details read from JSON: auth_code, uid, login, mobile, pwd, login IP and times,
 * and suspend with suspend_expire_date. Every value is a String with no parsing here, and the
 * suspend pair also appears in AccountInfo and MemberInfoModel.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

public class LoginInfo implements IBaseModel {

    @SerializedName("auth_code")
    public String authCode;

    @SerializedName("uid")
    public String uid;

    @SerializedName("login")
    public String login;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("pwd")
    public String pwd;

    @SerializedName("login_ip")
    public String loginIp;

    @SerializedName("login_time")
    public String loginTime;

    @SerializedName("online_time")
    public String onlineTime;

    @SerializedName("suspend")
    public String suspend;

    @SerializedName("suspend_expire_date")
    public String suspendExpireDate;

}
