/*
 * Builds a one-line device description for login: the brand, the DEVICE_INFO_FORMAT separator, the
 * model, then ", Android" followed directly by the system version from SystemTool.
 */
package com.lorvelix.bigbang.ui.activity.login.extension;

import android.os.Build;

import com.lorvelix.utils.SystemTool;

public class LoginUtils {

    // 品牌与型号之间的分隔符
    public static String DEVICE_INFO_FORMAT = "+&";

    public static String getDeviceInfo() {
        return Build.BRAND + DEVICE_INFO_FORMAT
                + Build.MODEL
                + ", Android" + SystemTool.getSystemVersion();
    }

}
