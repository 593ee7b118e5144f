package com.lorvelix.bigbang.ui.presenter

import android.app.Activity

/**
 * @description 地理位置设置
 */
class GroupGeoSettingPresenter(activity: Activity): BasePoiSearchPresenter(activity) {

}
