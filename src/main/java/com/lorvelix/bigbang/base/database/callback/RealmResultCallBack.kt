/*
 * Realm operation callbacks for success and failure, both empty unless overridden.
 */
package com.lorvelix.bigbang.base.database.callback

/**
 * realm数据库操作回调
 */
interface RealmResultCallBack {
    fun onSuccess() {}
    fun onError() {}
}
