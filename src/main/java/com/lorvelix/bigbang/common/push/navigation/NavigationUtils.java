/*
 * Parses JPush notification extras into a PushBean with fastjson, starts HomeActivity with the
 * action as an intent extra when a notification is opened, and clears all notifications when the
 * app is in the foreground and the page mapped to the action matches the visible page. State is
 * shared through static fields: isForeground and the two page strings must be set by other code
 * before the visibility check can match, and process reads the action back from the launching
 * intent.
 */
package com.lorvelix.bigbang.common.push.navigation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.lorvelix.bigbang.common.push.bean.PushBean;
import com.lorvelix.bigbang.ui.activity.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class NavigationUtils {
    /**
     * While this stays false, the visibility check never clears notifications.
     */
    public static boolean isForeground = false;

    public static final String PUSH_ACTION = "PUSH_ACTION";

    /*** current tab home  ***/
    public static String mCurTabHome;
    /*** default page home ***/
    public static String mDefaultPage;

    /*** push action **/
    public static final String ACTION_SINGLE = "1";

    /*** push action to local page **/
    public static Map<String, String> mNotificationActionToLocalPage = new HashMap<>();

    static {
        // Action "1" maps to page key "20", which is compared with the string built by
        // getCurViewIsVisibleToUser.
        mNotificationActionToLocalPage.put(ACTION_SINGLE, "20");
    }

    public static void navigation(Context context, PushBean pushBean) {
        final String action = pushBean.getAction();
        // A null or unknown action does nothing.
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_SINGLE: {
                goMessListSingleChat(context, pushBean);
                break;
            }
        }
    }

    public static void goMessListSingleChat(Context context, PushBean pushBean) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(PUSH_ACTION, ACTION_SINGLE);
        // NEW_TASK lets this start from a non-activity context such as the push service; CLEAR_TOP
        // brings back an existing HomeActivity in the task instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns null for a missing or empty extra, otherwise the action unchanged.
     */
    public static String process(Intent intent) {
        final String action = intent.getStringExtra(PUSH_ACTION);
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        return action;
    }

    public static void navigationSingleChat() {
    }

    private static String mViewIsVisibleToUser;

    /**
     * 获取当前可见页面
     */
    public static String getCurViewIsVisibleToUser() {
        // Concatenation turns a null field into "null"; for example, "2" plus "0" gives "20",
        // which matches action "1".
        return mCurTabHome + mDefaultPage;
    }

    /**
     * 处理当通知来的时，是否需要清除所有通知
     */
    public static void viewNotificationWillOpenHasVisibleToUse(Context context, NotificationMessage message) {
        PushBean pushBean = notificationMessageToPushBean(message);
        if (pushBean == null) return;

        ifViewNotificationWillOpenHasVisibleToUseclearAllNotifications(context, pushBean);
    }

    /**
     * 如果通知打开目标页面是当前可见，不显示通知
     */
    public static void ifViewNotificationWillOpenHasVisibleToUseclearAllNotifications(Context context, PushBean pushBean) {
        //如果app正在前台
        if (isForeground) {
            final String action = pushBean.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            final String notificationToViewIsVisibleToUser = mNotificationActionToLocalPage.get(action);
            if (notificationToViewIsVisibleToUser != null
                    && notificationToViewIsVisibleToUser.equals(getCurViewIsVisibleToUser())) {
                // Removes every shown notification, not only the one just received.
                JPushInterface.clearAllNotifications(context);
            }
        }
    }

    public static PushBean notificationMessageToPushBean(NotificationMessage message) {
        PushBean pushBean = null;
        try {
            // Any parse failure yields null, so callers skip bad extras as they skip absent ones.
            pushBean = JSON.parseObject(message.notificationExtras, PushBean.class);
        } catch (Throwable t) {
            return pushBean;
        }
        return pushBean;
    }
}
