/*
 * Shared OSS constants: a preference key, the token server address, negative error codes, upload
 * type numbers with matching object-key folder prefixes, and network timeouts.
 */
package com.lorvelix.network.box.oss;

public interface OSSConst {
  String KEY_FEDERATION_PREFER = "federationKey";


  String STS_SERVER = "https://sts-dev.example/api/alists/info";

  int PATH_FILE_EMPTY = -1;
  int ERROR_BUCKET_EMPTY = -2;
  int ERROR_BITMAP_INVALID = -3;
  int ERROR_CLIENT_NOT_INITIALED = -99;

  int TYPE_UPLOAD_GROUP_COMMON = 1;
  int TYPE_UPLOAD_CHAT = 2;
  int TYPE_UPLOAD_GROUP_CHAT = 3;
  int TYPE_UPLOAD_UGC = 4;
  int TYPE_UPLOAD_AVATAR = 5;
  int TYPE_WHITEBOARD_CREATE_IMG = 6;

  String KEY_UPLOAD_GROUP_CHAT = "groupchat/";
  String KEY_UPLOAD_UGC = "ugc/";
  String KEY_UPLOAD_CHAT = "chat/";
  String KEY_UPLOAD_AVATAR = "avatar/";
  String KEY_UPLOAD_COMMON = "common/";
  String KEY_WHITEBOARD_CREATE_IMG = "panels/";




    //连接超时时间，单位：毫秒
    int DEFAULT_CONNECTION_TIMEOUT = 20 *1000;
    /**
     * Write and read timeouts are also 20 seconds, in milliseconds like the connection timeout.
     */
    int DEFAULT_WRITE_TIMEOUT = 20 * 1000;
    int DEFAULT_READ_TIMEOUT = 20 * 1000;
}
