package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush's JPushInterface (the push SDK and its server are not served): an opened push reaches the app's PushService (JCommonService); the SDK shows no notification, so there is nothing to clear. */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /**
     * Does nothing here; JPush registers the alias with its push server.
     */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static void clearAllNotifications(Context context) {
    }
}
