/*
 * Wraps the device_list JSON array as a list of DeviceInfo; when the key is absent, the list stays
 * null.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceListInfo implements IBaseModel {

    @SerializedName("device_list")
    public List<DeviceInfo> deviceList;

}
