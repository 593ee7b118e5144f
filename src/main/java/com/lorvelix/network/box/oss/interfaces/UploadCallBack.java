/*
 * Marks upload callbacks and inherits every method from BaseOssCallBack unchanged.
 */
package com.lorvelix.network.box.oss.interfaces;

public interface UploadCallBack extends BaseOssCallBack{

}
