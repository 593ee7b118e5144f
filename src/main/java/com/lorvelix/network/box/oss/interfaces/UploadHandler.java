/*
 * Uploads a file to a remote path, optionally compressing it to a maximum size first, and returns
 * a Cancelable; onFederationUpdated supplies fresh federation info.
 */
package com.lorvelix.network.box.oss.interfaces;

import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.network.box.oss.model.OSSFederationModel;

public interface UploadHandler {

    Cancelable compressAndUpload(int maxSize, String filePath, String remotePath, UploadCallBack callback);

    Cancelable uploadFile(String filePath, String remotePath, UploadCallBack callback);

    void onFederationUpdated(OSSFederationModel info);

}
