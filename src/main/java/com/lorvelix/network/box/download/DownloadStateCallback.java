/*
 * Listener that is told each time a download task moves into a new DownloadState.
 */
package com.lorvelix.network.box.download;

public interface DownloadStateCallback {
    void onDownloadStateChanged(DownloadState state);
}
