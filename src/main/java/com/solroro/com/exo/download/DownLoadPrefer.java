package com.solroro.com.exo.download;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.lorvelix.utils.ContextUtils;

import java.io.File;

/**
 * The one ExoPlayer DownloadManager of the app: downloads over HTTP into a cache kept in the app's
 * files folder ("exo_downloads"), nothing evicted.
 */
public final class DownLoadPrefer {

    private static volatile DownLoadPrefer sInstance;

    private DownloadManager mDownloadManager;

    private DownLoadPrefer() {
    }

    public static DownLoadPrefer getInstance() {
        if (sInstance == null) {
            synchronized (DownLoadPrefer.class) {
                if (sInstance == null) {
                    sInstance = new DownLoadPrefer();
                }
            }
        }
        return sInstance;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            Context context = ContextUtils.getContext();
            ExoDatabaseProvider database = new ExoDatabaseProvider(context);
            SimpleCache cache = new SimpleCache(new File(context.getFilesDir(), "exo_downloads"),
                    new NoOpCacheEvictor(), database);
            mDownloadManager = new DownloadManager(context, database, cache, new DefaultHttpDataSource.Factory());
        }
        return mDownloadManager;
    }
}
