/*
 * Holds no state: the enabled check and the cancel go through NotificationManagerCompat for the
 * given context, and opening the settings page is handed to NotifiactionUtils.
 */
package com.lorvelix.bigbang.ui.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.lorvelix.bigbang.utils.NotifiactionUtils

/**
 * The system side of the app's notifications: whether the user lets the app show them, the
 * settings page to turn them on, and removing one that was tapped.
 */
object NotificationUtil {

    fun isNotificationEnable(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun openNotification(context: Context) {
        NotifiactionUtils.open(context)
    }

    /**
     * Cancels only a notification posted with this id and no tag.
     */
    @JvmStatic
    fun clearNotificationById(context: Context, notificationId: Int) {
        NotificationManagerCompat.from(context).cancel(notificationId)
    }
}
