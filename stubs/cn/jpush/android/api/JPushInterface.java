package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush's JPushInterface (the push SDK and its server are not served): no push arrives, so there is nothing to clear or route. */
public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static void clearAllNotifications(Context context) {
    }
}
