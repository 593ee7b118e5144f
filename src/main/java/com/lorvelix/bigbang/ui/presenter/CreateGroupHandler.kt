/*
 * Builds the POST that checks or creates a group at api/group/add. The two public methods differ
 * only in act: without act the request only checks the name, and with "create" it creates the
 * group. Location fields are added only for group type 2. The response is parsed as
 * CreateGroupModel and handed to the caller's callback, and the handler keeps no state.
 */
package com.lorvelix.bigbang.ui.presenter

import com.lorvelix.bigbang.ui.model.CreateGroupModel
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.IDisposableCallBack

/**
 * desc  : 建群处理类
 */
class CreateGroupHandler {

    /**
     * only check group's name
     */
    fun checkGroupName(name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?, callBack: IDisposableCallBack) {
        requestCreateGroup(null, name, groupType, avatar, localeInfo, callBack)
    }

    /**
     * create group direct
     */
    fun createGroup(name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?, callBack: IDisposableCallBack) {
        requestCreateGroup("create", name, groupType, avatar, localeInfo, callBack)
    }

    fun requestCreateGroup(act: String?, name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?, callBack: IDisposableCallBack) {
        val builder = HttpParamsBuilder()
        // With a null act the parameter is left out entirely, and that is what separates a name
        // check from a create.
        act?.let { builder.putParams("act", it) }
        builder.putParams("name", name)
        builder.putParams("avatar", avatar)
        builder.putParams("group_type", groupType)
        // For type 2, the address, POI name, city, province and coordinates come from mPoi, and
        // join_distance comes from mLimitation. The safe calls pass null wherever localeInfo or
        // one of its parts is missing.
        if (groupType == 2) {
            builder.putParams("location", localeInfo?.mPoi?.address)
            builder.putParams("join_distance", localeInfo?.mLimitation?.value)
            builder.putParams("poi", localeInfo?.mPoi?.name)
            builder.putParams("city", localeInfo?.mPoi?.city)
            builder.putParams("province", localeInfo?.mPoi?.province)
            builder.putParams("group_lat", localeInfo?.mPoi?.location?.latitude)
            builder.putParams("group_lng", localeInfo?.mPoi?.location?.longitude)
        }

        HttpRequestManager.getInst().doPost("api/group/add", builder.build(), callBack, TypeTokenWrapper.getNetModelType(CreateGroupModel::class.java))
    }
}
