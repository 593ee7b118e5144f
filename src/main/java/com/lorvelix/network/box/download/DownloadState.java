/*
 * The three states a download task reports through DownloadStateCallback: started, completed, or
 * ended with an error.
 */
package com.lorvelix.network.box.download;

public enum DownloadState {
    START_DOWNLOAD_TASK,
    COMPLETE_DOWNLOAD_TASK,
    ERRO_DOWNLOAD_TASK
}
