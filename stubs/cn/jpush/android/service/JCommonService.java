package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush's JCommonService, the base of the app's PushService (the push SDK and its
 * server are not served): the SDK starts it when the user opens a push notification
 * (JPushInterface.ACTION_NOTIFICATION_OPENED, the push's extras under EXTRA_EXTRA) and hands the
 * notification on to onNotifyMessageOpened.
 */
public class JCommonService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            NotificationMessage message = new NotificationMessage();
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onNotifyMessageOpened(this, message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
