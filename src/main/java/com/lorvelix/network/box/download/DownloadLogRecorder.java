/*
 * Collects the log lines of one download in a shared buffer and also writes each line to
 * CommonLogger under the DownloadLog tag. Call startRecord before a download to empty the buffer,
 * then saveDownloadLog once per line. Both methods lock the single instance, so lines from
 * different threads never interleave.
 */
package com.lorvelix.network.box.download;

import com.lorvelix.log.CommonLogger;

/**
 * Keeps the log lines of the latest download, each also written to the log.
 */
public final class DownloadLogRecorder {

    private static final String TAG = "DownloadLog";
    /**
     * The instance is created when the class loads, so getInstance needs no locking.
     */
    private static final DownloadLogRecorder sInstance = new DownloadLogRecorder();

    private final StringBuilder mRecord = new StringBuilder();

    private DownloadLogRecorder() {
    }

    public static DownloadLogRecorder getInstance() {
        return sInstance;
    }

    /**
     * Starts a new record, dropping the previous one.
     */
    public synchronized void startRecord() {
        mRecord.setLength(0);
    }

    public synchronized void saveDownloadLog(String line) {
        // Each line is ended with '\n' so that lines stay apart in the buffer.
        mRecord.append(line).append('\n');
        CommonLogger.d(TAG, line);
    }
}
