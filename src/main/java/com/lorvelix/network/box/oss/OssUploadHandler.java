/*
 * Uploads local files to an OSS bucket through the supplied OSSClient, and can compress a file
 * with LubanUtils before uploading it. The bucket name and the download domain both come from the
 * federation model pushed in through onFederationUpdated, so an upload tried before that call
 * fails at once with code -2. Each upload builds a PutObjectRequest keyed by uploadKey and
 * attaches a progress callback that reposts to the main thread. It then starts an asynchronous put
 * whose completion reports either a download URL or a failure message. Callers get a Cancelable
 * wrapping the async task, or a shared no-op Cancelable when validation fails.
 */
package com.lorvelix.network.box.oss;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorvelix.common.LubanUtils;
import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;
import com.lorvelix.network.box.oss.interfaces.UploadHandler;
import com.lorvelix.network.box.oss.model.OSSFederationModel;

public class OssUploadHandler implements UploadHandler {

    private OSSClient mClient;
    private OSSFederationModel mFederationModel;
    /**
     * Bound to the main looper and used only for progress updates; success and failure callbacks
     * run on whichever thread the OSS completion callback runs on.
     */
    private Handler mMainHandler;
    /**
     * Shared no-op returned whenever an upload is rejected before a request starts, so callers
     * still receive a non-null Cancelable.
     */
    private Cancelable mDummyCancelable = new DummyCancelImpl();

    public OssUploadHandler(OSSClient client) {
        mClient = client;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Cancelable uploadFile(String key, String uploadKey, UploadCallBack callBack) {
        String bucketName = getBucketName();
        // canUpload has already called onFailed, so this branch only has to return the no-op
        // Cancelable.
        if (!canUpload(key, bucketName, callBack)) {
            return getDummyCancelable();
        }
        PutObjectRequest putRequest = new PutObjectRequest(bucketName, uploadKey, key);
        OSSAsyncTask task = setRequest(putRequest, uploadKey, callBack);
        return new OssUploadTaskWrapper(task);
    }

    /**
     * The checks run in order: an empty path reports -1, then an empty bucket reports -2, and only
     * the first failure is reported. A null callback just gets false.
     */
    private boolean canUpload(String filePath, String bucketName, UploadCallBack callBack) {
        if (TextUtils.isEmpty(filePath)) {
            if (callBack != null) {
                callBack.onFailed(-1, "file path is empty");
            }
            return false;
        }
        if (TextUtils.isEmpty(bucketName)) {
            if (callBack != null) {
                callBack.onFailed(-2, "empty bucket name");
            }
            return false;
        }
        return true;
    }

    @Override
    public Cancelable compressAndUpload(int type, String filePath, String uploadKey, final UploadCallBack callBack) {
        String bucketName = getBucketName();
        if (!canUpload(filePath, bucketName, callBack)) {
            return getDummyCancelable();
        }
        //压缩
        String compressFile;
        try {
            compressFile = LubanUtils.compress(filePath);
        } catch (Exception e) {
            // If compression throws for any reason, the original file is uploaded instead;
            // uploadFile reads the bucket name again and repeats the checks.
            return uploadFile(filePath, uploadKey, callBack);
        }
        //上传
        PutObjectRequest putRequest = new PutObjectRequest(bucketName, uploadKey, compressFile);
        final OSSAsyncTask task = setRequest(putRequest, uploadKey, callBack);
        return new OssUploadTaskWrapper(task);
    }


    /**
     * The progress callback is set on the request before asyncPutObject starts the put. The
     * returned task is the handle that OssUploadTaskWrapper cancels.
     */
    private OSSAsyncTask setRequest(PutObjectRequest putRequest, final String uploadKey, final UploadCallBack callBack) {
        // 异步上传时可以设置进度回调
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                CommonLogger.d("setRequest", "onProgress currentSize: " + currentSize + " totalSize: " + totalSize);
                // Gives a percentage from 0 to 100: 512 of 2048 bytes gives 25.0. Because the
                // division is in float, a totalSize of 0 yields NaN or infinity instead of
                // throwing.
                float progress = currentSize * 100.0f / (totalSize * 1.0f);
                notifyProgressChanged(callBack, progress);
            }
        });

        OSSAsyncTask task = mClient.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                CommonLogger.d("PutObject", "UploadSuccess");
                CommonLogger.d("ETag", result.getETag());
                CommonLogger.d("RequestId", result.getRequestId());
                if (callBack != null) {
                    // The URL is built from the federation model current at completion time; if
                    // none is set by then, the callback receives an empty string.
                    callBack.onSuccess(generateDownloadUrl(uploadKey));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    CommonLogger.e("ErrorCode", serviceException.getErrorCode());
                    CommonLogger.e("RequestId", serviceException.getRequestId());
                    CommonLogger.e("HostId", serviceException.getHostId());
                    CommonLogger.e("RawMessage", serviceException.getRawMessage());
                }
                if (callBack != null) {
                    // A client exception's message takes precedence over the service exception's
                    // raw message. The code is -1 here, the same as the empty-path rejection in
                    // canUpload.
                    String message = clientExcepion != null ? clientExcepion.getMessage()
                            : (serviceException != null ? serviceException.getRawMessage() : null);
                    callBack.onFailed(-1, message);
                }
            }
        });
        return task;
    }

    private void notifyProgressChanged(UploadCallBack callBack, float progress) {
        // Each update is queued on the main thread separately, and the null check runs there.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onProgressChanged(progress);
                }
            }
        });
    }

    @Override
    public void onFederationUpdated(OSSFederationModel ossFederationModel) {
        // A new model changes the bucket for later uploads and the download domain for uploads
        // that complete after this call, including ones already running.
        mFederationModel = ossFederationModel;
    }

    private String generateDownloadUrl(String objectKey) {
        if (mFederationModel == null || mFederationModel.getOssInfo() == null) {
            return "";
        }
        return "https://" + mFederationModel.getOssInfo().getDownloadDomain() + "/" + objectKey;
    }

    private Cancelable getDummyCancelable() {
        return mDummyCancelable;
    }

    private String getBucketName() {
        if (mFederationModel == null || mFederationModel.getOssInfo() == null) {
            return "";
        }
        return mFederationModel.getOssInfo().getBucket();
    }

    /**
     * Cancels the underlying OSS task; a null task makes cancel do nothing.
     */
    class OssUploadTaskWrapper implements Cancelable {
        private OSSAsyncTask mTask;

        OssUploadTaskWrapper(OSSAsyncTask task) {
            mTask = task;
        }

        @Override
        public void cancel() {
            if (mTask != null) {
                mTask.cancel();
            }
        }
    }


}
