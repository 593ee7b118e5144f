/*
 * Lazily builds, once per process, an ExoPlayer DownloadManager together with the SimpleCache and
 * database provider it writes into, all reached through a double-checked singleton.
 * getDownloadManager calls getCache first, so the database and cache exist before the manager is
 * constructed. Both methods lock the instance, so each object is built only once even when threads
 * race.
 */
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
 * files folder ("exo_downloads"), nothing evicted; the player reads through the same cache.
 */
public final class DownLoadPrefer {

    /**
     * The field is volatile so the unlocked first check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile DownLoadPrefer sInstance;

    private DownloadManager mDownloadManager;

    private ExoDatabaseProvider mDatabase;

    private SimpleCache mCache;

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
            // This call is made for its side effect: it sets mDatabase and mCache, which the
            // constructor below needs to be non-null.
            getCache();
            mDownloadManager = new DownloadManager(ContextUtils.getContext(), mDatabase, mCache,
                    new DefaultHttpDataSource.Factory());
        }
        return mDownloadManager;
    }

    /**
     * The download cache, which the player also reads from, so downloaded media plays from disk.
     */
    public synchronized SimpleCache getCache() {
        if (mCache == null) {
            Context context = ContextUtils.getContext();
            // One database provider backs both the cache index and the download index, which is
            // why it is kept in a field for getDownloadManager.
            mDatabase = new ExoDatabaseProvider(context);
            // A folder may be held by only one SimpleCache in a process, and keeping the instance
            // in this field means it is made once.
            mCache = new SimpleCache(new File(context.getFilesDir(), "exo_downloads"),
                    new NoOpCacheEvictor(), mDatabase);
        }
        return mCache;
    }
}
