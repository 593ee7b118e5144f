/*
 * Result listener of an upload: it gets the file's address on success, or a message on failure.
 */
package com.lorvelix.network.box.upload;

public interface UploadCallback {
    /**
     * @param url the uploaded file's address
     */
    void onUploadComplete(String url);

    void onUploadErro(String message);
}
