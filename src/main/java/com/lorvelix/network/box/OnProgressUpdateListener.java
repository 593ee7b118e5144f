/*
 * Called by ProgressRequestBody while it writes and by ProgressResponseBody while it reads.
 */
package com.lorvelix.network.box;

/**
 * Progress of a transfer of type T: total bytes and bytes done so far.
 */
public interface OnProgressUpdateListener<T> {
    void onProgressUpdate(long total, int current);
}
