/*
 * Turns each download request into an OssDownloadTask that carries the remote path, local path,
 * state callback and progress listener. It queues the task with the DownloadManager singleton and
 * returns the Cancelable that addDownloadTask gives back.
 */
package com.lorvelix.network.box.oss;

import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.download.DownloadStateCallback;
import com.lorvelix.network.box.oss.download.DownloadManager;
import com.lorvelix.network.box.oss.download.OssDownloadTask;
import com.lorvelix.network.box.oss.interfaces.DownloadHandler;

public class OssDownloadHandler implements DownloadHandler {
  @Override
  public Cancelable downloadFile(String downLoadFilePath, String localPath, DownloadStateCallback downloadCallback, OnProgressUpdateListener progressListener) {
    OssDownloadTask task = new OssDownloadTask(downLoadFilePath, localPath, downloadCallback, progressListener);
    return DownloadManager.getInstance().addDownloadTask(task);
  }
}
