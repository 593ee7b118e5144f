/*
 * Runs one resource download as a Runnable. It can first resolve a redirect to find the real
 * address, then it fetches with an HTTP Range header so a partly written file continues from its
 * current length. Each step is logged to DownloadLogRecorder, and outcomes reach the caller
 * through DownloadStateCallback as START, COMPLETE or ERRO states. When mIsCheckMd5 is set, the
 * file's md5 must appear inside mDownloadLocation, both before resuming and after finishing.
 * compareTo puts higher mPriorityId values first. The state callback is called without a null
 * check, so it must be set before run.
 */
package com.lorvelix.network.box.download;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.ProgressHelper;
import com.lorvelix.network.box.Task;
import com.lorvelix.network.http.RESTUtility;
import com.lorvelix.utils.DigestUtils;
import com.lorvelix.utils.FileUtils;

import java.io.File;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description:下载资源任务
 */
public abstract class DownloadTask extends Task implements Runnable, Comparable {

	private static final String TAG = "DownloadTask";

	public String mDownloadFileName;
	public String mDownloadLocation;
	/**
	 * The address doRealDownload actually fetches: either the redirect target or mDownloadLocation
	 * itself.
	 */
	public String mRealDownloadLocation;
	/**
	 * When true, run first requests mDownloadLocation and takes the Location header of the
	 * redirect; when false, mDownloadLocation is downloaded directly.
	 */
	public boolean mIsSupport302Location = true;
	public boolean mIsCheckMd5 = false;
	/**
	 * Used by compareTo, where higher values sort first.
	 */
	public int mPriorityId;

	private OnProgressUpdateListener mOnProgressListener;

	public ArrayMap<String,String> mCommonHeaders;


	public void setProgressListener(OnProgressUpdateListener onProgressListener){
		this.mOnProgressListener = onProgressListener;
	}

	public void setDownloadStateCallback(DownloadStateCallback downloadStateCallback){
		this.mDownloadStateCallback = downloadStateCallback;
	}

	private DownloadStateCallback mDownloadStateCallback;

	@Override
	public void run() {
		CommonLogger.d(TAG, "mDownloadFileName >>> " + mDownloadFileName + ";mPriorityId >>> " + mPriorityId);
		DownloadLogRecorder.getInstance().startRecord();
		 if(mIsSupport302Location){
			 DownloadLogRecorder.getInstance().saveDownloadLog("需要302跳转,开始请求课件下载地址,请求信息如下:");
			 getDownloadLocation();
		 }else{
			CommonLogger.d(TAG, "mDownloadFileName >>> " + mDownloadFileName + ";mDownloadLocation >>> " + mDownloadLocation);
			mRealDownloadLocation = mDownloadLocation;
			DownloadLogRecorder.getInstance().saveDownloadLog("不需要302跳转,开始下载课件");
			doRealDownload();
		 }
	}
	private void getDownloadLocation() {
		OkHttpClient client = RESTUtility.getOkHttpClient(true, mCommonHeaders, "YOUR_APP_KEY", null);

		Request request = new Request.Builder().url(mDownloadLocation).build();
		String requestInfo = request.toString();
		DownloadLogRecorder.getInstance().saveDownloadLog(requestInfo);
		try {
			Response response = client.newCall(request).execute();
			// Only a redirect response with a non-empty Location header leads on to the download;
			// a non-redirect response, a null response or an exception reports ERRO_DOWNLOAD_TASK.
			if (response != null && response.isRedirect()) {
				DownloadLogRecorder.getInstance().saveDownloadLog("获取到下载地址,响应信息如下:");
				Headers headers = response.headers();
				for (int i = 0; i < headers.size(); i++) {
					String headerLine = headers.name(i) + "--->" + headers.value(i);
					DownloadLogRecorder.getInstance().saveDownloadLog(headerLine);
				}
				String location = response.header("Location");
				// The redirect response is closed before the second request starts, releasing its
				// connection.
				response.close();
				if (!TextUtils.isEmpty(location)) {
					mRealDownloadLocation = location;
					DownloadLogRecorder.getInstance().saveDownloadLog("开始下载课件");
					doRealDownload();
				}

			} else {
				if (response != null) {
					response.close();
				}
				mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
			}
		} catch (Exception e) {
			mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
		}
	}

	private void doRealDownload() {
		mDownloadStateCallback.onDownloadStateChanged(DownloadState.START_DOWNLOAD_TASK);
		long fileLength = 0;
		// An existing file's length becomes the resume offset; otherwise an empty file is created
		// and the offset stays 0.
		if (FileUtils.isFileUrlExit(mDownloadFileName)) {
			File downloadFile = new File(mDownloadFileName);
			fileLength = downloadFile.length();
		} else {
			FileUtils.createFile(mDownloadFileName);
		}
		if (fileLength != 0) {
			DownloadLogRecorder.getInstance().saveDownloadLog("有未下载完的临时文件,长度为:" + fileLength + ",继续下载");
			if (mIsCheckMd5) {
				// When resuming with md5 checking on, the current file's md5 must occur in the
				// URL; if it does not, the file is deleted and recreated and the offset reset to
				// 0, so the Range below restarts from the first byte.
				if (!mDownloadLocation.contains(DigestUtils.md5sum(mDownloadFileName))) {// 连续下载时md5校验
					FileUtils.deleteFile(mDownloadFileName);
					fileLength = 0;
					FileUtils.createFile(mDownloadFileName);
					CommonLogger.d("MD5不一致");
					DownloadLogRecorder.getInstance()
						.saveDownloadLog("MD5不一致=========mDownloadLocation:" + mDownloadLocation + "=======mDownloadFileName:"
								+ mDownloadFileName);
				}
			}
		}
		// The client is built by ProgressHelper from the same offset, file path and progress
		// listener, while the Range header below asks the server for bytes from that offset.
		OkHttpClient client = ProgressHelper.download(fileLength, mDownloadFileName, mOnProgressListener);
		Request.Builder builder = new Request.Builder();
		// For example, a 4096-byte partial file gives "bytes=4096-", an open-ended range to the
		// end; a new or reset file gives "bytes=0-".
		Request request = builder.url(mRealDownloadLocation).header("RANGE", "bytes=" + fileLength + "-").build();
		try {
			Response response = client.newCall(request).execute();
			if (response != null && response.isSuccessful()) {
				if (mIsCheckMd5) {
					DownloadLogRecorder.getInstance().saveDownloadLog("课件下载完成,开始校验MD5是否一致");
					// After a successful response the finished file's md5 must occur in
					// mDownloadLocation; otherwise the file is deleted and ERRO_DOWNLOAD_TASK is
					// reported.
					if (mDownloadLocation.contains(DigestUtils.md5sum(mDownloadFileName))) {
						CommonLogger.d("MD5一致");
						DownloadLogRecorder.getInstance().saveDownloadLog("MD5一致");
						mDownloadStateCallback.onDownloadStateChanged(DownloadState.COMPLETE_DOWNLOAD_TASK);
					} else {
						FileUtils.deleteFile(mDownloadFileName);
						CommonLogger.d("MD5不一致");
						DownloadLogRecorder.getInstance()
							.saveDownloadLog(
									"MD5不一致=========mDownloadLocation:" + mDownloadLocation + "=======mDownloadFileName:" + mDownloadFileName);
						mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
					}
				} else {
					mDownloadStateCallback.onDownloadStateChanged(DownloadState.COMPLETE_DOWNLOAD_TASK);
				}
			} else {
				// The error is reported first; the server message is then logged and the response
				// closed.
				mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
				if (response != null) {
					DownloadLogRecorder.getInstance().saveDownloadLog("课件下载出错");
					DownloadLogRecorder.getInstance().saveDownloadLog("错误信息:" + response.message());
					response.close();
				}
			}
		} catch (Exception e) {
			DownloadLogRecorder.getInstance().saveDownloadLog("课件下载出错");
			DownloadLogRecorder.getInstance().saveDownloadLog("错误信息:" + e.toString());
			mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
		}
	}

	@Override
	public int compareTo(Object object) {
		// A null argument counts as equal.
		if (object == null) {
			return 0;
		}
		int t = mPriorityId;
		// The cast throws ClassCastException if the argument is not a DownloadTask.
		int s = ((DownloadTask) object).mPriorityId;
		// Order is reversed: with priorities 5 and 2 this returns -1, so in an ascending sort the
		// priority-5 task comes before the priority-2 one.
		if (t > s) {
			return -1;
		}
		if (t < s) {
			return 1;
		}
		return 0;
	}

}
