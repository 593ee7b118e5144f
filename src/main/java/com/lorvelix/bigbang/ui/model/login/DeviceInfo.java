/*
 * Binds one device record from JSON: device id and name, login IP and times, uid, an int status,
 * two tokens and their expiry string; Serializable lets the whole object be passed along.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements IBaseModel, Serializable {

    @SerializedName("device_id")
    public String deviceID; //设备id

    /**
     * The JSON key is device_info, not device_name.
     */
    @SerializedName("device_info")
    public String deviceName; //设备名称

    @SerializedName("login_ip")
    public String loginIP;

    @SerializedName("login_time")
    public String loginTime;

    @SerializedName("online_time")
    public String onlineTime;

    @SerializedName("uid")
    public String uid;

    @SerializedName("status")
    public int status;

    @SerializedName("im_token")
    public String imToken;

    @SerializedName("server_token")
    public String serverToken;

    @SerializedName("token_expires")
    public String tokenExpires;

}
