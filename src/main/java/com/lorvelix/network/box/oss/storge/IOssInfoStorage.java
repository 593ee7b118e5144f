package com.lorvelix.network.box.oss.storge;

import com.lorvelix.network.box.oss.model.OSSFederationModel;

/**
 * OSS 信息存储接口
 */
public interface IOssInfoStorage {

    /**
     * 保存oss info
     */
    void saveOssInfo(OSSFederationModel ossFederationModel);

    /**
     * @return   获取oss info
     */
    OSSFederationModel getOssInfoModel();

    /**
     * 更新oss info
     */
    void updateOssInfoModel(OSSFederationModel ossFederationModel);

}
