/*
 * Runs ExoPlayer downloads from the shared DownLoadPrefer manager as a foreground service. While
 * downloads are active, getForegroundNotification builds a progress notification on the
 * download_channel channel. When a download reaches a completed or failed state, onDownloadChanged
 * posts a separate notification whose message is the request's data decoded as UTF-8. onCreate
 * creates the notificationHelper, which both notification methods depend on.
 */
package com.lorvelix.bigbang.third.exo.download;

import android.app.Notification;

import com.solroro.com.exo.download.DownLoadPrefer;
import com.lorvelix.bigbang.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class SimpleDownloadService extends DownloadService {

    private static final String CHANNEL_ID = "download_channel";
    /**
     * Passed to super as the foreground notification id and to PlatformScheduler as its job id.
     */
    private static final int JOB_ID = 1;
    //foreground的通知ID
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    /**
     * Ids for completion and failure notifications start one above the foreground id, so they
     * never replace the progress notification.
     */
    private static int nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1;

    private DownloadNotificationHelper notificationHelper;

    public SimpleDownloadService() {
        // 1000 is the interval, in milliseconds, at which the foreground progress notification is
        // rebuilt.
        super(JOB_ID, 1000,
                CHANNEL_ID,
                R.string.exo_download_notification_channel_name);
        // Resets the static counter on each construction, so ids restart at 2 and new
        // notifications replace older ones that used the same id.
        nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DownLoadPrefer.getInstance().getDownloadManager();
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler depends on the JobScheduler API from SDK 21, so older devices get null
        // and no scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // The null content intent and message leave the notification with no tap action and no
        // text beyond progress.
        return notificationHelper.buildProgressNotification(this, R.mipmap.ic_download, null, null, downloads);
    }

    @Override
    protected void onDownloadChanged(Download download) {
        Notification notification;
        // Only the completed and failed states post a notification; every other state returns
        // early.
        if (download.state == Download.STATE_COMPLETED) {
            notification =
                    notificationHelper.buildDownloadCompletedNotification(
                            this,
                            R.mipmap.ic_download_done,
                            null,
                            Util.fromUtf8Bytes(download.request.data));
        } else if (download.state == Download.STATE_FAILED) {
            notification =
                    notificationHelper.buildDownloadFailedNotification(
                            this,
                            R.mipmap.ic_download_done,
                            null,
                            Util.fromUtf8Bytes(download.request.data));
        } else {
            return;
        }
        // Post-increment: the first notification uses id 2, the next 3, and so on, so each
        // finished download keeps its own entry.
        NotificationUtil.setNotification(this, nextNotificationId++, notification);
    }
}
