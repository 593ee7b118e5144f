/*
 * Keeps an IM presenter alive in an Android service so the connection outlives activities.
 * onCreate builds one IMPresenterImpl, bound clients reach it through the binder, and onDestroy
 * releases it. Each start command switches the foreground state. START_STICKY asks the system to
 * recreate the service after it is killed, with a null intent, and that start is treated as a
 * background one.
 */
package com.lorvelix.im.sdk;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.im.sdk.core.IMPresenterImpl;

/**
 * Holds the IM connection in a service. Clients bind to it and take the presenter through
 * IMServiceBinder.getService().getPresenter(). A start with the extra "isForeground" true runs
 * it in the foreground with mForegroundNotify, one with false takes it back to the background.
 */
public class IMService extends Service {

    /**
     * startForeground needs a non-zero id; the same id is used on every foreground start.
     */
    private static final int FOREGROUND_ID = 1001;

    /**
     * Set by the app before it asks for the foreground.
     */
    public static Notification mForegroundNotify;

    private IMPresenter mPresenter;
    private final IMServiceBinder mBinder = new IMServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter outlives the binding in its clients, so it holds the application context.
        mPresenter = new IMPresenterImpl(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which counts as false here.
        boolean foreground = intent != null && intent.getBooleanExtra("isForeground", false);
        // A foreground request while no notification is set falls through to stopForeground.
        if (foreground && mForegroundNotify != null) {
            startForeground(FOREGROUND_ID, mForegroundNotify);
        } else {
            stopForeground(true);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // mPresenter is built in onCreate, so it is non-null here.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    public IMPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Being an inner class, the binder hands out this service instance directly; casting to it
     * only works for clients in the same process.
     */
    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }
}
