/*
 * Maps a resource reply: res_key, an item_keys string and a list of ResInfo, each pairing a
 * config_key with an AvatarModel of three string arrays.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvatarResModel implements IBaseModel{

    @SerializedName("res_key")
    public String resKey;

    @SerializedName("item_keys")
    public String itemKeys;

    @SerializedName("res_info")
    public List<ResInfo> resInfo;

    public class ResInfo {
        @SerializedName("config_key")
        public String configKey;

        /**
         * The JSON key is "mData", with that exact casing.
         */
        @SerializedName("mData")
        public AvatarModel data;
    }

    public class AvatarModel {
        public String[] female;
        public String[] male;
        public String[] neutral;
    }
}
