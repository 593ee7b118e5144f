/*
 * Uploads one local file in two blocking HTTP steps, both run inside run() on the caller's thread.
 * getUploadUrl checks the file and derives a content type and a checksum. It then asks the request
 * URL, which the constructor has already extended with a file_type parameter, for an upload
 * location and the headers to send. upload() PUTs the file to that location with those headers and
 * streams progress to the progress listener. Results reach the UploadCallback, if one is set, as
 * onUploadComplete with the location stripped of its query, or as onUploadErro with a message; set
 * the callback and listener before run.
 */
package com.lorvelix.network.box.upload;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorvelix.exception.QDApiException;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.ProgressRequestBody;
import com.lorvelix.network.box.Task;
import com.lorvelix.network.http.RESTUtility;
import com.lorvelix.utils.Base64Utils;
import com.lorvelix.utils.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class UploadTask extends Task implements Runnable{
    private static final String TAG = "UploadTask";

    private String mDownLoadUrl;

    /**
     * Path of the local file; getUploadFilePath and upload each open the file again by this path.
     */
    public String mUploadFilePath;
    /**
     * After construction this value already carries the file_type query parameter.
     */
    public String mUploadRequestUrl;
    /**
     * Chooses the ACL JSON built by getACL; the constructor replaces this default with its
     * argument.
     */
    private AccessType mAccessType = AccessType.PUBLIC;
    private FileType mFileType = FileType.AVATAR;
    /**
     * Written into the ACL only when access is PRIVATE.
     */
    private List<String> mJids;

    /**
     * The upload_url from the first response; upload() PUTs the file to it and derives the
     * reported link from it.
     */
    private String mUploadLocation;

    /**
     * Passed to RESTUtility.setSignHeaders when the first request is signed.
     */
    private ArrayMap<String, String> mCommonHeaders;

    /**
     * First guessed from the file extension for the first request, then replaced by the
     * Content-Type the server returns, which the PUT sends.
     */
    private String mContentType;
    /**
     * These header values come from the server response and are echoed unchanged on the PUT.
     */
    private String mContentMD5;
    private String mMetaOwner;
    private String mMetaType;
    private String mMetaAcl;

    /**
     * May stay null; every report checks it first, so without a callback the results go
     * unreported.
     */
    private UploadCallback callback;

    /**
     * Handed to ProgressRequestBody inside upload(), so it must be set before run to receive
     * progress.
     */
    private OnProgressUpdateListener mOnProgressListener;

    public void setProgressListener(OnProgressUpdateListener listener){
        mOnProgressListener = listener;
    }

    public void setUpLoadCallback(UploadCallback callback1){
        this.callback=callback1;
    }

    /**
     * 上传类型，用于请求参数 file_type
     * AVATAR 头像
     * COURSE 课程视频
     * AUDIO 音频
     */
    public enum FileType {
        AVATAR,
        COURSE,
        AUDIO
    }

    /**
     * PUBLIC yields an allow-all ACL, and PRIVATE restricts access to mJids.
     */
    public enum AccessType {
        PUBLIC,
        PRIVATE
    }

    public UploadTask(String mUploadFilePath, String mUploadRequestUrl, AccessType mAccessType,
                      FileType mFileType, List<String> mJids, ArrayMap<String, String> mCommonHeaders) {
        this.mUploadFilePath = mUploadFilePath;
        this.mUploadRequestUrl = mUploadRequestUrl;
        this.mAccessType = mAccessType;
        this.mFileType = mFileType;
        this.mJids = mJids;
        this.mCommonHeaders = mCommonHeaders;

        StringBuilder sb = new StringBuilder(mUploadRequestUrl);
        if (sb.indexOf("?") >= 0) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        String fileType;
        // AVATAR maps to avatar, COURSE to course, and any other value to moment.
        if (mFileType == FileType.AVATAR) {
            fileType = "avatar";
        } else if (mFileType == FileType.COURSE) {
            fileType = "course";
        } else {
            fileType = "moment";
        }
        sb.append("file_type=");
        sb.append(fileType);
        this.mUploadRequestUrl = sb.toString();
    }

    /**
     * Entry point for a thread or executor; the whole upload runs synchronously here.
     */
    @Override
    public void run() {
        // 获取上传uri
        CommonLogger.d(TAG, "mUploadFilePath >>> " + mUploadFilePath);
        getUploadUrl();
    }

    /**
     * Performs the full flow, not only the lookup, because a successful lookup goes on to call
     * upload().
     */
    public void getUploadUrl(){
        final File uploadFile = new File(mUploadFilePath);
        boolean isExists = uploadFile.exists();
        // A missing file is reported and ends the task before any request is made.
        if(!isExists){
            if(callback !=null){
                callback.onUploadErro("你选择上传的文件不存在");

            }
            return;
        }

        // Matching ignores case and the last matching suffix wins; an unlisted extension
        // is sent as application/octet-stream.
        String lowerPath = mUploadFilePath.toLowerCase(Locale.ROOT);
        mContentType = "application/octet-stream";
        if (lowerPath.endsWith(".mp4")) {
            mContentType = "video/mp4";
        }
        if (lowerPath.endsWith(".png")) {
            mContentType = "image/png";
        }
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            mContentType = "image/jpeg";
        }
        if (lowerPath.endsWith(".gif")) {
            mContentType = "image/gif";
        }
        if (lowerPath.endsWith(".webp")) {
            mContentType = "image/webp";
        }
        if (lowerPath.endsWith(".mp3")) {
            mContentType = "audio/mp3";
        }

        // The checksum is the Base64 form of the digest DigestUtils computes for this path; a null
        // digest leaves the checksum null, and the task stops below.
        byte[] digest = DigestUtils.digestBytes(mUploadFilePath);
        String checkSum = null;
        if (digest != null) {
            checkSum = Base64Utils.encode(digest);
        }

        // Covers both a null digest and an empty encoding.
        if(TextUtils.isEmpty(checkSum)){
            if(callback !=null){
                callback.onUploadErro("你选择上传的文件checksum生成失败");

            }
            return;
        }


        OkHttpClient okHttpClient = RESTUtility.getOkHttpClientBuilder(-1L, null).build();
        Request request = new Request.Builder()
                .url(mUploadRequestUrl)
                .addHeader("X-Qudian-Checksum", checkSum)
                .addHeader("Content-Type", mContentType)
                .addHeader("X-Qudian-Acl", getACL())
                .build();

        // Failures of this request (non-success status, IO or JSON errors) are printed and
        // reported through the callback.
        try {
            // Signing runs after all headers are added; the signed copy that is returned replaces
            // the request.
            request = RESTUtility.setSignHeaders(request, mCommonHeaders, "YOUR_HTTP_SECRET");
            // execute() blocks until the response arrives.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                try {
                    // Expects a JSON object with upload_url, down_url and a headers object;
                    // optString yields an empty string for absent keys.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    mUploadLocation = jsonObject.optString("upload_url");
                    mDownLoadUrl=jsonObject.optString("down_url");

                    JSONObject headers = jsonObject.optJSONObject("headers");
                    // Overwrites the extension-based type, so the PUT uses the type the server
                    // returned.
                    mContentType = headers.optString("Content-Type");
                    mContentMD5 = headers.optString("Content-MD5");
                    mMetaOwner = headers.optString("X-OSS-Meta-Owner");
                    mMetaType = headers.optString("X-OSS-Meta-Type");
                    mMetaAcl = headers.optString("X-OSS-Meta-Acl");
                    // Only a non-empty upload_url starts the PUT; otherwise the method logs and
                    // returns without calling the callback.
                    if(!TextUtils.isEmpty(mUploadLocation)){
                        upload();
                    }
                    // Runs only after upload() has finished, because upload blocks.
                    CommonLogger.d(TAG, "upload_url--->"+mUploadLocation+"   mcontent-type--->"+mContentType+"  content-MD5--->"+mContentMD5);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(callback !=null){
                        callback.onUploadErro("获取上传地址失败");
                    }
                }
            } else if(callback !=null){
                // A non-success status is reported with a message built from the status code and
                // reason.
                callback.onUploadErro(QDApiException.getErrMsgByErrCode(response.code(),response.message()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(callback !=null){
                callback.onUploadErro("获取上传地址失败");
            }
        }

    }


    /**
     * 获取ACL
     *
     * @return
     */
    private String getACL() {
        // Builds {"allow":"all"} for PUBLIC or {"allow":"private","jids":[...]} for PRIVATE, then
        // Base64-encodes the JSON text for the header. A JSONException is printed, and the partly
        // filled object is still encoded.
        JSONObject acl = new JSONObject();
        try {
            if (mAccessType == AccessType.PUBLIC) {
                acl.put("allow", "all");
            } else {
                acl.put("allow", "private");
                acl.put("jids", new JSONArray(mJids));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = acl.toString();
        CommonLogger.d(TAG, "acl, String to base64:" + str);
        return Base64Utils.encodeString(str);
    }

    /**
     * Called only from getUploadUrl, after mUploadLocation and the server headers have been set.
     */
    private void upload(){
        File uploadFile = new File(mUploadFilePath);

        // The network interceptor wraps each outgoing body in ProgressRequestBody so that written
        // bytes reach mOnProgressListener; requests without a body pass through unchanged.
        OkHttpClient okHttpClient = RESTUtility.getOkHttpClientBuilder(true, false, -1L, null)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        if (originalRequest.body() == null) {
                            return chain.proceed(originalRequest);
                        }

                        // 注意：转发给ProgressRequestBody
                        Request progressRequest = originalRequest.newBuilder()
                                .method(originalRequest.method(), new ProgressRequestBody(originalRequest.body(), mOnProgressListener))
                                .build();
                        return chain.proceed(progressRequest);
                    }
                })
                .build();
        // The body's media type is parsed from an empty string, so the explicit Content-Type
        // header carries the type.
        RequestBody requestBody = ProgressRequestBody.create(MediaType.parse(""), uploadFile);
        Request request = new Request.Builder()
                .url(mUploadLocation)
                .addHeader("Content-Type", mContentType)
                .addHeader("Content-MD5", mContentMD5)
                .addHeader("X-OSS-Meta-Owner", mMetaOwner)
                .addHeader("X-OSS-Meta-Type", mMetaType)
                .addHeader("X-OSS-Meta-Acl", mMetaAcl)
                .put(requestBody)
                .build();
        // An IOException is printed and reported through the callback.
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                //数据上传完毕
                final String pic_link;
                if (callback != null) {
                    int index = mUploadLocation.lastIndexOf("?");
                    if (index > 0) {
                        pic_link = mUploadLocation.substring(0, index);
                    } else {
                        pic_link = mUploadLocation;
                    }
                    callback.onUploadComplete(pic_link);
                }

            }else {
                //上传失败

                if(callback!=null){
                    callback.onUploadErro(QDApiException.getErrMsgByErrCode(response.code(),response.message()));
                }
            }
        } catch (IOException e) {
            // Network failures during the PUT get a fixed message instead of a status-based one.
            e.printStackTrace();
            if(callback!=null){
                callback.onUploadErro("上传失败");
            }
        }
    }
}
