/*
 * Holds the OSS client and the federation credential model. At construction it builds the client
 * from a stored model, and it builds it later if a fresh model arrives while no client exists.
 * init reads the stored model; if there is one, it marks the STS provider initialized and builds
 * the client, moving that work off the main thread when constructed there. OssInfoRequestHandler
 * receives new models, saves them to storage and passes them to the upload handler. Upload calls
 * fail at once with code 0 while the client is null; downloads go through OssDownloadHandler and
 * only need a non-empty local path.
 */
package com.lorvelix.network.box.oss;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.download.DownloadState;
import com.lorvelix.network.box.download.DownloadStateCallback;
import com.lorvelix.network.box.oss.interfaces.DownloadHandler;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;
import com.lorvelix.network.box.oss.interfaces.UploadHandler;
import com.lorvelix.network.box.oss.model.OSSFederationModel;
import com.lorvelix.network.box.oss.storge.IOssInfoStorage;
import com.lorvelix.network.box.oss.storge.OssPreferStorageImpl;
import com.lorvelix.utils.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class OSSPresenter {


  //阿里云客户端配置
  public static final int CONNECTION_TIMEOUT = 15 * 1000;
  /**
   * Values are in milliseconds, so both timeouts are 15 seconds.
   */
  public static final int SOCKET_TIMEOUT = 15 * 1000;
  public static final int MAX_CONCURRENT_REQUEST = 5;
  public static final int MAX_ERROR_RETRY = 2;

  private static final String TAG = OSSPresenter.class.getSimpleName();

  private OSSFederationModel mFederationModel;
  private UploadHandler mUploadHandler;
  private DownloadHandler mDownloadHandler;
  private IOssInfoStorage mStorage;
  /**
   * Stays null until a model with a non-empty endpoint is available; isClientReady and the upload
   * methods test it.
   */
  private OSSClient mOssClient;
  private StsServiceProvider mStsService;

  public OSSPresenter() {
    init();
  }

  private void init() {
    // The provider gets the inner listener, so new federation info is delivered back into this
    // presenter.
    mStsService = new StsServiceProvider(new OssInfoRequestHandler());
    mFederationModel = getStorage().getOssInfoModel();
    if (mFederationModel == null) {
      return;
    }
    mStsService.setFederationInitialized(mFederationModel);
    // On a worker thread the client is built inline; on the main thread the build is moved to the
    // io scheduler.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      initOSSClient();
    } else {
      initOSSClientAsync();
    }
  }

  private void initOSSClient() {
    // Returns without building when there is no model or no OSS info, leaving mOssClient null.
    if (mFederationModel == null || mFederationModel.getOssInfo() == null) {
      return;
    }

    initOSSClient(mFederationModel.getOssInfo().getEndpoint());
  }

  private void initOSSClientAsync() {
    Observable.just(true).map(new Function<Boolean, Boolean>() {
      @Override
      public Boolean apply(Boolean aBoolean) throws Exception {
        initOSSClient();
        return true;
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
      @Override
      public void accept(Boolean aBoolean) throws Exception {
        CommonLogger.i(TAG, "Oss client async init success");
      }
    });
  }

  private void initOSSClient(String endpoint) {
    if (TextUtils.isEmpty(endpoint)) {
      return;
    }

    ClientConfiguration conf = new ClientConfiguration();
    //连接的超时时间
    conf.setConnectionTimeout(CONNECTION_TIMEOUT);
    //套接字的超时时间
    conf.setSocketTimeout(SOCKET_TIMEOUT);
    //最大并发请求数
    conf.setMaxConcurrentRequest(MAX_CONCURRENT_REQUEST);
    //失败后重试次数
    conf.setMaxErrorRetry(MAX_ERROR_RETRY);

    String ossEndpoint = "https://" + endpoint;
    mOssClient = new OSSClient(ContextUtils.getContext(), ossEndpoint, mStsService, conf);
  }

  public boolean isClientReady() {
    return mOssClient != null;
  }

  public UploadHandler getOssUploadHandler() {
    // Created on first use with the client and model current at that moment; later calls reuse the
    // same handler.
    if (!(mUploadHandler instanceof OssUploadHandler)) {
      mUploadHandler = new OssUploadHandler(mOssClient);
      mUploadHandler.onFederationUpdated(mFederationModel);
    }
    return mUploadHandler;
  }

  public DownloadHandler getOssDownloadHandler() {
    if (!(mDownloadHandler instanceof OssDownloadHandler)) {
      mDownloadHandler = new OssDownloadHandler();
    }
    return mDownloadHandler;
  }

  public String getConstrainedObjectURL(String objectKey) {
    // Presigns a public URL for objectKey with an empty bucket name; mOssClient is dereferenced
    // without a check, so the client must exist.
    return mOssClient.presignPublicObjectURL("", objectKey);
  }

  public OSSFederationModel getFederationModel() {
    return mFederationModel;
  }

  public void requestFederationSync() {
    mStsService.requestFederationInfoSync();
  }

  public void requestFederationAsync() {
    mStsService.requestFederationInfoAsync();
  }

  private IOssInfoStorage getStorage() {
    if (mStorage == null) {
      mStorage = new OssPreferStorageImpl();
    }
    return mStorage;
  }

  public void setOssStorage(IOssInfoStorage storage) {
    mStorage = storage;
  }

  private void notifyFederationUpdateLocally() {
    getOssUploadHandler().onFederationUpdated(mFederationModel);
  }

  public Cancelable uploadFile(String fileLocalPath, String objectKey, UploadCallBack callBack) {
    // Without a client the callback fails right away with code 0 and an empty message, and the
    // returned Cancelable does nothing.
    if (mOssClient == null) {
      callBack.onFailed(0, "");
      return new DummyCancelImpl();
    }
    return getOssUploadHandler().uploadFile(fileLocalPath, objectKey, callBack);
  }

  public Cancelable compressAndUpload(int maxFileSize, String fileLocalPath, String objectKey, UploadCallBack back) {
    // Without a client, the callback fails at once with code 0 and a no-op Cancelable is returned.
    if (mOssClient == null) {
      back.onFailed(0, "");
      return new DummyCancelImpl();
    }

    return getOssUploadHandler().compressAndUpload(maxFileSize, fileLocalPath, objectKey, back);
  }

  public Cancelable downloadFile(String fileToken, String localPath, DownloadStateCallback downloadCallback, OnProgressUpdateListener onProgress) {
    // Only an empty local path is rejected here; the token is passed on unchecked, and downloads
    // do not test for an OSS client.
    if (TextUtils.isEmpty(localPath)) {
      downloadCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
      return new DummyCancelImpl();
    }
    return getOssDownloadHandler().downloadFile(fileToken, localPath, downloadCallback, onProgress);
  }

  class OssInfoRequestHandler implements OnOSSInfoRequestListener {
    @Override
    public void onRequestSuccess(OSSFederationModel model) {
      // Stores the new model, builds the client only if none exists yet, persists the model, then
      // pushes it to the upload handler.
      mFederationModel = model;
      if (mOssClient == null) {
        initOSSClient();
      }
      getStorage().updateOssInfoModel(model);
      notifyFederationUpdateLocally();
    }

    @Override
    public void onRequestFailed() {

    }
  }

  interface OnOSSInfoRequestListener {
    void onRequestSuccess(OSSFederationModel model);

    void onRequestFailed();
  }
}
