/*
 * Handles a notification tap by reading the NotificationModel stored under "notification_data" and
 * cancelling that notification by its id. It then starts the model's target Activity and passes
 * the parameter map under the same extra key.
 */
package com.lorvelix.bigbang.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvelix.bigbang.ui.notification.NotificationModel;
import com.lorvelix.bigbang.ui.notification.NotificationUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.Serializable;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        NotificationModel notificationModel = intent.getParcelableExtra("notification_data");
        NotificationUtil.clearNotificationById(context, notificationModel.notificationId);
        Intent newIntent = new Intent(context, notificationModel.nextPage);
        // NEW_TASK is needed to start an Activity from a receiver's non-Activity context.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Casting to Serializable selects the putExtra overload for Serializable values.
        newIntent.putExtra("notification_data",(Serializable)notificationModel.params);
        context.startActivity(newIntent);
    }
}
