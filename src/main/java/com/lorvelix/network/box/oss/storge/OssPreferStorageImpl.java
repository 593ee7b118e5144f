/*
 * Persists the OSS federation model through the shared BaseCacheHandler under one fixed key.
 * Saving and updating both overwrite that single entry, and reading returns whatever was saved
 * last.
 */
package com.lorvelix.network.box.oss.storge;

import com.lorvelix.base.BaseCacheHandler;
import com.lorvelix.network.box.oss.model.OSSFederationModel;

public class OssPreferStorageImpl implements IOssInfoStorage {

    @Override
    public void saveOssInfo(OSSFederationModel model) {
        BaseCacheHandler.getsInst().saveCache("federationKey", model);
    }

    @Override
    public OSSFederationModel getOssInfoModel() {
        return BaseCacheHandler.getsInst().getCache("federationKey", OSSFederationModel.class);
    }


    @Override
    public void updateOssInfoModel(OSSFederationModel ossFederationModel) {
        saveOssInfo(ossFederationModel);
    }
}
