/*
 * Starts downloading a URL into a temporary file path, reports state and progress to separate
 * listeners, and returns a Cancelable to stop it.
 */
package com.lorvelix.network.box.oss.interfaces;

import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.download.DownloadStateCallback;

public interface DownloadHandler {

    public Cancelable downloadFile(String url, String tmpFilePath, DownloadStateCallback callback, OnProgressUpdateListener listener);

}
