/*
 * Process-wide entry point for OSS uploads and downloads, wrapping one OSSPresenter. Uploads run
 * as jobs on JobManager. Each job first checks whether the client is ready and, if not, requests
 * federation info synchronously while holding a lock on this manager, so concurrent jobs do not
 * each send their own request. Downloads go straight to the presenter on the calling thread.
 */
package com.lorvelix.network.box.oss;

import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.download.DownloadStateCallback;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;
import com.lorvelix.network.box.oss.model.OSSFederationModel;
import com.lorvelix.pool.JobManager;

public class OssManager {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile OssManager sInst;
	private OSSPresenter mPresenter;

	public OssManager() {
		init();
	}

	private void init() {
		mPresenter = new OSSPresenter();
	}

	public static OssManager getInstance() {
		if (sInst == null) {
			synchronized (OssManager.class) {
				if (sInst == null) {
					sInst = new OssManager();
				}
			}
		}
		return sInst;
	}

	public void uploadFile(final String objectKey, final String fileLocalPath, final UploadCallBack callBack) {
		JobManager.getInstance().submitRunnable(new Runnable() {
			@Override
			public void run() {
				if (!mPresenter.isClientReady()) {
					// Rechecked inside the lock, so a job that waited while another one fetched
					// credentials skips its own request.
					synchronized (OssManager.this) {
						if (!mPresenter.isClientReady()) {
							mPresenter.requestFederationSync();
						}
					}
				}
				// Runs even if the client is still not ready; in that case the presenter fails the
				// callback with code 0.
				mPresenter.uploadFile(fileLocalPath, objectKey, callBack);
			}
		});
	}

	public void compressAndUpload(final int quality, final String objectKey, final String fileLocalPath, final UploadCallBack callback) {
		JobManager.getInstance().submitRunnable(new Runnable() {
			@Override
			public void run() {
				if (!mPresenter.isClientReady()) {
					synchronized (OssManager.this) {
						if (!mPresenter.isClientReady()) {
							mPresenter.requestFederationSync();
						}
					}
				}
				mPresenter.compressAndUpload(quality, fileLocalPath, objectKey, callback);
			}
		});
	}



	/**
	 * Uses the fixed local path returned by getDownloadPath.
	 */
	public void downloadFile(String fileToken, DownloadStateCallback downloadCallback,OnProgressUpdateListener progress) {
		mPresenter.downloadFile(fileToken, getDownloadPath(), downloadCallback,progress);
	}

	public void downloadFile(String fileToken, String localPath, DownloadStateCallback downloadCallback,OnProgressUpdateListener progress) {
		mPresenter.downloadFile(fileToken, localPath, downloadCallback,progress);
	}

	public OSSFederationModel getFederationInfo() {
		return mPresenter.getFederationModel();
	}

	private String getDownloadPath() {
		return "/mnt/sdcard/testdown.jpg";
	}
}
