/*
 * Moves IMService between foreground and background mode by sending it an intent with an
 * isForeground extra. Foreground requests are debounced: runServiceForeground records the wish and
 * starts a single five-second timer, and when the timer fires checkAndSwitch acts on the latest
 * wish. Background requests switch at once, but they leave any pending timer running. Both switch
 * paths first ask ActivityManager whether the service is already in foreground.
 */
package com.lorvelix.bigbang.im

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.callback.IServiceSwitchHandler
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.im.sdk.IMService
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.ContextUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * @suppress
 * im服务前后台切换处理器
 */

class ServiceSwitchHandler : IServiceSwitchHandler {
    val TAG = "IMLogic#${javaClass.simpleName}"

    /**
     * Latest requested mode, read by checkAndSwitch when the timer fires, so later requests
     * override earlier ones.
     */
    var mPendingForeground: Boolean = false
    val SWITCH_PENDING: Long = 5
    /**
     * Non-null while a timer is pending, which keeps at most one timer running at a time.
     */
    var mPendingDispose: Disposable? = null

    override fun runServiceForeground() {
        CommonLogger.i(TAG, "runServiceForeground request")
        mPendingForeground = true
        startPendingSwitch()
    }

    /**
     * Example: a foreground request at 0 s and a background request at 2 s switch to background at
     * 2 s. At 5 s the timer sees false and calls the background path again, which only logs.
     */
    override fun runServiceBackground() {
        CommonLogger.i(TAG, "runServiceBackground request")
        mPendingForeground = false
        switchBackgroundInternal()
    }

    private fun startPendingSwitch() {
        // A request that arrives while a timer is pending only updates the flag, so requests at 0
        // s and 3 s both resolve at 5 s.
        if (mPendingDispose != null) {
            return
        }
        // The last observeOn puts checkAndSwitch on the main thread.
        mPendingDispose = Observable.just(true).delay(SWITCH_PENDING, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { checkAndSwitch() })
    }

    private fun checkAndSwitch() {
        CommonLogger.i(TAG, "checkAndSwitch mPendingForeground=$mPendingForeground")
        if (mPendingForeground) {
            switchForegroundInternal()
        } else {
            switchBackgroundInternal()
        }
        // Clearing the handle lets the next foreground request schedule a new timer.
        mPendingDispose?.dispose()
        mPendingDispose = null
    }

    private fun switchForegroundInternal() {
        CommonLogger.i(TAG, "switchForegroundInternal")
        val context = ContextUtils.getContext()
        if (isServiceRunningInForeground(context, IMService::class.java)) {
            CommonLogger.e(TAG, "already foreground")
            return
        }
        IMService.mForegroundNotify = getForegroundNotification(context)
        val startIntent = Intent(context, IMService::class.java)
        startIntent.putExtra("isForeground", true)

        // From API 26 the service must be started with startForegroundService, and the platform
        // then expects it to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(startIntent)
        } else {
            context.startService(startIntent)
        }
    }

    private fun switchBackgroundInternal() {
        CommonLogger.i(TAG, "switchBackgroundInternal")
        val context = ContextUtils.getContext()
        val startIntent = Intent(context, IMService::class.java)
        startIntent.putExtra("isForeground", false)

        // The intent is sent only while the service runs in foreground, so a stopped service is
        // not started just to run in background.
        if (isServiceRunningInForeground(context, IMService::class.java)) {
            context.startService(startIntent)
        } else {
            CommonLogger.e(TAG, "already background")
        }
    }

    private fun getForegroundNotification(context: Context): Notification {
        val builder: NotificationCompat.Builder
        // The app name serves as both channel id and channel name, and recreating a channel with
        // an existing id leaves its importance unchanged.
        val CHANNEL_ID = context.resources.getString(R.string.app_name)
        val CHANNEL_NAME = context.resources.getString(R.string.app_name)

        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(context, CHANNEL_ID)
        } else {
            builder = NotificationCompat.Builder(context, CHANNEL_ID)
        }

        builder.setContentTitle(context.resources.getString(R.string.app_name))
            .setContentText(
                context.resources
                    .getString(R.string.txt_running_in_background)
            )
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))
            .setContentIntent(null)
            .build()

        return builder.build()
    }

    private fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // From API 26 getRunningServices returns only this app's own services, and the first entry
        // matching the class name decides the result.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return service.foreground
            }
        }
        return false
    }

    private fun checkForeground() {
        // After 60 seconds this shows a toast and logs whether IMService runs in foreground. The
        // map step comes after observeOn, so the check runs on the main thread.
        Observable.just(true).delay(60, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { isServiceRunningInForeground(ContextUtils.getContext(), IMService::class.java) }
            .subscribe(Consumer{
                if (it) {
                    ToastUtils.show("IMService running in foreground")
                    CommonLogger.e(
                        TAG,
                        "IMService running in foreground"
                    )
                } else {
                    ToastUtils.show("IMService running in background")
                    CommonLogger.e(
                        TAG,
                        "IMService running in background"
                    )
                }
            })
    }

}
