/*
 * Downloads one URL to a local file with resume support. run measures how much of the file already
 * exists, requests the rest with a Range header, and reports start, completion or error through
 * the optional state callback. A network interceptor in a client built for each run hands the
 * local path, the resume offset and the progress listener to ProgressResponseBody. Two tasks are
 * equal only when both the URL and the local path match.
 */
package com.lorvelix.network.box.oss.download;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.ProgressResponseBody;
import com.lorvelix.network.box.download.DownloadState;
import com.lorvelix.network.box.download.DownloadStateCallback;
import com.lorvelix.network.interceptors.HttpLoggingInterceptor;
import com.lorvelix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OssDownloadTask extends BasePriorityTask {

    private static final String TAG = "OssDownloadTask";

    private String mLocalPath;
    private OnProgressUpdateListener mOnProgressListener;
    private DownloadStateCallback mStateCallBack;

    /**
     * Builds a task with no state callback and no progress listener; both are null-checked before
     * use.
     */
    public OssDownloadTask(String downloadUrl, String localPath) {
        this(downloadUrl, localPath, null, null);
    }

    public OssDownloadTask(String downloadUrl, String localPath, DownloadStateCallback downloadStateCallback, OnProgressUpdateListener progressListener) {
        mDownloadUrl = downloadUrl;
        mLocalPath = localPath;
        mStateCallBack = downloadStateCallback;
        mOnProgressListener = progressListener;
    }

    private void notifyStateChanged(DownloadState state) {
        if (mStateCallBack != null) {
            mStateCallBack.onDownloadStateChanged(state);
        }
    }

    /**
     * fileLength is the resume offset, passed to ProgressResponseBody for a 206 reply together with
     * the local path and progress listener; a 200 is written from the start, and no other status
     * is written.
     */
    private OkHttpClient getSimpleClient(final long fileLength) {

        // Logs full request and response bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        //打开包体日志
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        if (!response.isSuccessful()) {
                            return response;
                        }
                        // With a 4096-byte local file, the request asks for bytes=4096-. A 206
                        // reply passes offset 4096, while a 200, where the server ignored the
                        // range, passes 0. Unsuccessful responses are returned unwrapped.
                        long offset = response.code() == 206 ? fileLength : 0;
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(),
                                        mLocalPath, offset, mOnProgressListener))
                                .build();
                    }
                });
        return builder.build();
    }


    @Override
    public void run() {
        notifyStateChanged(DownloadState.START_DOWNLOAD_TASK);
        long fileLength;
        // An existing file's length is the resume point; otherwise the file is created and the
        // download starts at 0.
        if (FileUtils.isFileUrlExit(mLocalPath)) {
            File file = new File(mLocalPath);
            fileLength = file.length();
        } else {
            FileUtils.createFile(mLocalPath);
            fileLength = 0;
        }
        OkHttpClient client = getSimpleClient(fileLength);
        Request request = new Request.Builder()
                .url(mDownloadUrl)
                .header("Range", "bytes=" + fileLength + "-")
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            // Any 2xx status, including 206, reports completion. Other statuses report an error
            // and close the response.
            if (response.isSuccessful()) {
                notifyStateChanged(DownloadState.COMPLETE_DOWNLOAD_TASK);
            } else {
                notifyStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
                CommonLogger.e("OssDownloadTask", response.message());
                response.close();
            }
        } catch (Exception e) {
            // Any exception from building or executing the call reports ERRO_DOWNLOAD_TASK and
            // logs its message.
            notifyStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
            CommonLogger.e("OssDownloadTask", e.getLocalizedMessage());
        }
    }

    /**
     * Stricter than the base class, which matches on URL alone. DownloadManager's duplicate check
     * compares URLs through its wrappers and does not use this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        OssDownloadTask task = (OssDownloadTask) obj;
        if (!this.mDownloadUrl.equals(task.mDownloadUrl)) {
            return false;
        }
        return this.mLocalPath.equals(task.mLocalPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hash(mDownloadUrl, mLocalPath);
    }
}
