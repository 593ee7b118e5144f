/*
 * Wraps Realm access behind one shared helper that opens a Realm per calling thread and runs most
 * work on a HandlerThread named RealmThread. initRealm sets the default configuration for one
 * user's file and has to run before the first getRealm, because every later per-thread instance
 * reuses the configuration of the first one opened. Writes, deletes and queries come in three
 * shapes: plain calls on the caller's thread, callback variants posted to RealmThread, and RxJava
 * variants that run on RealmThread and either block the caller or emit on the main thread. Query
 * methods hand out copies made with copyFromRealm, so callers get detached objects not tied to a
 * Realm thread. buildQueryByParams and the typed comparison helpers turn SearchParamItem lists or
 * field maps into query conditions.
 */
package com.lorvelix.bigbang.base.database

import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import com.lorvelix.bigbang.im.database.model.EmptyRealmModel
import com.lorvelix.log.CommonLogger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

import java.util.ArrayList
import java.util.Date

/**
 * Realm db helper
 */
class RealmHelper private constructor() {
    /**
     * The handler and thread live in the companion, so one RealmThread serves the helper. close()
     * clears mHelper so the next getInstance builds a new helper, and once close() has also
     * cleared mRealmThread, that helper's init starts a fresh thread.
     */
    companion object {
        //default db version
        const val DB_VERSION = 0
        /**
         * Volatile lets the double-checked locking in getInstance publish a fully built helper to
         * other threads.
         */
        @Volatile
        private var mHelper: RealmHelper? = null
        private var mRealmHandler: Handler? = null
        private var mRealmThread: HandlerThread? = null
        /**
         * init RealmHelper
         */
        @JvmStatic
        fun getInstance(): RealmHelper {
            // The first check skips the lock once the helper exists. The second check, inside the
            // lock, stops two threads that both saw null from each building a helper.
            if (null == mHelper) {
                synchronized(RealmHelper::class.java) {
                    if (null == mHelper) {
                        mHelper = RealmHelper()
                    }
                }
            }
            return mHelper!!
        }
    }

    /**
     * This is the first Realm instance this helper opened. Its configuration decides the file
     * every other thread opens, and close() closes it.
     */
    private var mRealm: Realm? = null
    /**
     * Realm instances are confined to the thread that opened them, so each thread keeps its own
     * here. The query step and the transaction step of one method then share that instance.
     */
    private val mThreadRealms = ThreadLocal<Realm>()

    /**
     * Kotlin would give this property a JVM getter named getRealm, which clashes with the function
     * below, so the getter is renamed and Java callers see realm().
     */
    @get:JvmName("realm")
    val realm: Realm? get() = getRealm()

    fun getRealm(): Realm? {
        try {
            // The instance is opened once per thread and cached, on the file of the first thread's
            // instance. If opening throws, null is returned and the next call tries again.
            if (null == mThreadRealms.get()) {
                mThreadRealms.set(mRealm?.let { Realm.getInstance(it.configuration) } ?: Realm.getDefaultInstance())
            }
            // Only the first successful open sets mRealm; instances opened later on other threads
            // leave it as it is.
            if (null == mRealm) {
                mRealm = mThreadRealms.get()
            }
        } catch (e: Exception) {
            CommonLogger.e("RealmHelper", " getRealm 获取失败")
        }
        // After a failure this still reads the ThreadLocal, so the result is null unless an
        // instance was cached on this thread earlier.
        return mThreadRealms.get()
    }

    /**
     * RealmThread is started only when none is held. Its looper backs mRealmHandler and every
     * AndroidSchedulers.from scheduler below, so the posted and Rx paths depend on it.
     */
    init {
        if (null == mRealmThread) {
            mRealmThread = HandlerThread("RealmThread")
            mRealmThread?.start()
            mRealmHandler = Handler(mRealmThread?.looper)
        }
    }

    /**
     * get db name by uid
     */
    private fun getDBName(uid: String): String {
        // For uid "42" this yields "database_42.realm", so each uid gets its own file.
        return "database_$uid" + ".realm"
    }

    /**
     * init realm
     */
    fun initRealm(uid: String) {
        try {
            // schemaVersion is DB_VERSION, which is 0. When the stored schema does not match the
            // model classes, deleteRealmIfMigrationNeeded deletes the file and starts empty
            // instead of migrating, so local data is lost on schema changes.
            val config = RealmConfiguration.Builder().name(getDBName(uid)).schemaVersion(DB_VERSION.toLong()).deleteRealmIfMigrationNeeded()
                    .build()
            // This only affects Realms opened through the default instance. Once mRealm is set,
            // getRealm reuses mRealm's configuration, so calling this again with another uid does
            // not move this helper to the new file.
            Realm.setDefaultConfiguration(config)
        } catch (e: Exception) {
            CommonLogger.e("RealmHelper", " initRealm error")
        }
    }

    /**
     * on destroy
     */
    fun close() {
        // Clearing mHelper makes the next getInstance build a new helper with its own ThreadLocal.
        if (null != mHelper) {
            mHelper = null
        }
        if (null != mRealm) {
            mRealm?.close()
        }
        // The thread is quit and dropped only while it is alive; dropping it lets the next
        // helper's init start a new RealmThread.
        if (mRealmThread != null) {
            if (mRealmThread!!.isAlive) {
                mRealmThread?.quit()
                mRealmThread = null
            }
        }
    }

    /**
     * 同步
     */
    fun transaction(transaction: Realm.Transaction) {
        // The transaction runs on the calling thread with that thread's Realm and blocks until it
        // commits. Nothing happens when no Realm could be opened.
        getRealm()?.executeTransaction(transaction)
    }

    /**
     * 异步
     */
    fun transactionAsync(transaction: Realm.Transaction) {
        // Posting first makes RealmThread, which has a looper, the thread that starts the async
        // transaction. Realm then runs the body on its own background thread.
        mRealmHandler?.post { getRealm()?.executeTransactionAsync(transaction) }
    }

    /**
     * add or update data
     *区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdate(bean: RealmObject) {
        // insertOrUpdate updates the row with the same primary key or inserts a new one. The write
        // runs on the calling thread.
        getRealm()?.executeTransaction { realm -> realm.insertOrUpdate(bean) }
    }

    /**
     * add or update data inner thread
     * 区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdateAsync(bean: RealmObject, callBack: RealmResultCallBack?) {
        try {
            // onSuccess and onError are delivered on RealmThread's looper, not on the caller's
            // thread. If no Realm is available, neither callback fires. The catch only sees
            // failures of post itself.
            mRealmHandler?.post { getRealm()?.executeTransactionAsync({ realm -> realm.insertOrUpdate(bean) }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() } }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * add or update data sync
     * 区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdateSync(bean: RealmObject): Boolean {
        // This blocks the caller until RealmThread has run the write. Calling it on RealmThread
        // itself would wait on work queued behind the thread that is blocked.
        var success = false
        try {
            Observable.just<RealmObject>(bean).map { realmObject ->
                getRealm()?.executeTransaction { realm -> realm.insertOrUpdate(realmObject) }
                // success is set only after executeTransaction returns, so a write that throws
                // leaves it false.
                success = true
                success
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper)).blockingSubscribe()
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            success = false
        }
        return success
    }

    /**
     * add or update list
     * 区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdate(beans: List<RealmObject>) {
        // Fire-and-forget: the method returns before the write runs and reports no result.
        mRealmHandler?.post { getRealm()?.executeTransaction { realm -> realm.insertOrUpdate(beans) } }
    }

    /**
     * add or update list inner thread
     * 区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdateAsync(beans: List<RealmObject>, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                // The threading is the same as in the single-object async variant. The whole list
                // is written in one transaction, so it commits or fails as a unit.
                getRealm()?.executeTransactionAsync(
                        { realm -> realm.insertOrUpdate(beans) }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * add or update datas sync
     * 区分主键，浅拷贝更新，值拷贝新增
     */
    fun addOrUpdateListSync(beans: List<RealmObject>): Boolean {
        var success = false
        try {
            // fromArray called with the single list emits that list once, so the map body runs a
            // single time on RealmThread while the caller blocks.
            Observable.fromArray(beans).map {
                success = false
                getRealm()?.executeTransaction { realm ->
                    realm.insertOrUpdate(beans)
                    // success is set inside the transaction body, so it stays false when no Realm
                    // is available.
                    success = true
                }
                success
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper)).blockingSubscribe()
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            success = false
        }
        return success
    }

    /**
     * 清空整个表
     */
    fun deleteAll(clazz: Class<out RealmObject>) {
        try {
            // The query and the delete both use the calling thread's Realm, which is the same
            // instance because getRealm caches per thread. That is why these results can be
            // deleted inside the transaction.
            val result = getRealm()?.where(clazz)?.findAll()
            getRealm()?.executeTransaction { result?.let { res -> res.deleteAllFromRealm() } }
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * 清空整个表
     */
    fun deleteAllAsync(clazz: Class<out RealmObject>, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                val realm = getRealm()
                // The query runs on bgRealm inside the transaction, so it sees the rows as they
                // stand when the transaction begins.
                realm?.executeTransactionAsync({ bgRealm -> bgRealm.where(clazz).findAll().deleteAllFromRealm() }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * 删除表中第一条数据
     */
    fun deleteFirst(clazz: Class<out RealmObject>) {
        try {
            val result = getRealm()?.where(clazz)?.findAll()
            // The size check skips the delete when the table is empty.
            getRealm()?.executeTransaction { result?.let { res -> if (res.size > 0) res.deleteFirstFromRealm() } }
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * 删除表中最后一条数据
     */
    fun deleteLast(clazz: Class<out RealmObject>) {
        try {
            val result = getRealm()?.where(clazz)?.findAll()
            // The last row is taken in findAll's order, and no explicit sort is applied here.
            getRealm()?.executeTransaction { result?.let { res -> if (res.size > 0) res.deleteLastFromRealm() } }
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete one item by field and value
     */
    fun deleteByField(clazz: Class<out RealmObject>, field: String, value: String, callBack: RealmResultCallBack?) {
        // Only the first row matching field == value is deleted; other matches stay.
        try {
            mRealmHandler?.post {
                getRealm()?.executeTransactionAsync({ bgRealm ->
                    val result = bgRealm.where(clazz).equalTo(field, value).findAll()
                    result?.let { res ->
                        if (res.size > 0) {
                            val realmModel = res[0]
                            realmModel?.deleteFromRealm()
                        }
                    }
                }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete items from Realm where a field equals an value
     */
    fun deleteAllByField(clazz: Class<out RealmObject>, field: String, value: Any, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                // Every match is deleted. The value goes through equalTo, so a value type that
                // equalTo does not handle adds no condition, and then every row of clazz is
                // deleted.
                getRealm()?.executeTransactionAsync({ bgRealm -> equalTo(bgRealm.where(clazz), field, value)?.findAll()?.deleteAllFromRealm() }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete all items where every key field equals its value in paramsMap
     */
    fun deleteAllByFields(clazz: Class<out RealmObject>, paramsMap: Map<String, Any>, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                getRealm()?.executeTransactionAsync({ bgRealm ->
                    val query = bgRealm.where(clazz)
                    val keys: Set<String> = paramsMap.keys
                    // The conditions are chained without or(), so Realm joins them with AND. An
                    // empty map adds no condition, so it matches, and deletes, every row.
                    for (key in keys) {
                        val value = paramsMap.getValue(key)
                        equalTo(query, key, value)
                    }
                    val results = query.findAll()
                    if (null != results)
                        results.deleteAllFromRealm()
                }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete datas by search params
     * the delete runs on the realm thread, the result goes to callBack and the return value is always false
     */
    fun deleteAllByParams(clazz: Class<out RealmObject>, params: List<SearchParamItem>?, callBack: RealmResultCallBack?): Boolean {
        try {
            // subscribe returns at once, so this method returns before the delete runs. onSuccess
            // runs on RealmThread because it sits inside map, ahead of observeOn. An error thrown
            // inside map goes to the subscribe error handler, which logs it and calls onError on
            // the main thread. It never reaches this catch.
            Observable.just(true).map {
                val query = getRealm()?.where(clazz)
                // The filter is built as in buildQueryByParams. Null or empty params leave the
                // query unfiltered, so every row is deleted.
                buildQueryByParams(query, params)
                val results = query?.findAll()
                // The query and the delete both use RealmThread's cached Realm, so the results are
                // still valid inside this transaction.
                getRealm()?.executeTransaction({
                    realm ->
                    results?.deleteAllFromRealm()
                })
                callBack?.onSuccess()
                true
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper)).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { e ->
                CommonLogger.e("Realm_Log", e.toString())
                callBack?.onError()
            })
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            callBack?.onError()
        }
        return false
    }

    /**
     * delete the first item where every key field equals its value in paramsMap
     */
    fun deleteByFields(clazz: Class<out RealmObject>, paramsMap: Map<String, Any>, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                getRealm()?.executeTransactionAsync({ bgRealm ->
                    val query = bgRealm.where(clazz)
                    val keys: Set<String> = paramsMap.keys
                    for (key in keys) {
                        val value = paramsMap.getValue(key)
                        equalTo(query, key, value)
                    }
                    // Only the first match is deleted, unlike deleteAllByFields, which deletes
                    // every match.
                    val realmModel = query.findFirst()
                    if (null != realmModel)
                        realmModel.deleteFromRealm()
                }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete datas params map key is field value is equalTo
     */
    fun deleteByFieldsSync(clazz: Class<out RealmObject>, paramsMap: Map<String, Any>): Boolean {
        var success = false
        try {
            // fromArray called with the single map emits it once. The map body runs on RealmThread
            // while the caller blocks.
            Observable.fromArray(paramsMap).map {
                success = false
                val query = getRealm()?.where(clazz)
                val keys: Set<String> = paramsMap.keys
                for (key in keys) {
                    val value = paramsMap.getValue(key)
                    equalTo(query, key, value)
                }
                val realmModel = query?.findFirst()
                getRealm()?.executeTransaction(
                        {
                            realm ->
                            if (null != realmModel) realmModel.deleteFromRealm()
                            // success is set whenever the transaction body runs, so it is true
                            // also when nothing matched.
                            success = true
                        })
                success
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper)).blockingSubscribe()
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            success = false
        }
        return success
    }

    /**
     * delete by field and values
     */
    fun deleteByField(clazz: Class<out RealmObject>, fieldName: String, value: Any, callBack: RealmResultCallBack?) {
        try {
            mRealmHandler?.post {
                // This overload handles non-String values through equalTo. String arguments
                // resolve to the more specific overload above.
                getRealm()?.executeTransactionAsync({ realm ->
                    val query = realm.where(clazz)
                    equalTo(query, fieldName, value)
                    val realmModel = query.findFirst()
                    if (null != realmModel) realmModel.deleteFromRealm()
                }, { if (null != callBack) callBack.onSuccess() }) { if (null != callBack) callBack.onError() }
            }
        } catch (e: Exception) {
            callBack?.onError()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * delete one item by index
     */
    fun deleteByPosition(clazz: Class<out RealmObject>, position: Int) {
        try {
            val result = getRealm()?.where(clazz)?.findAll()
            // position indexes findAll's unsorted order. Only an empty table is guarded against.
            getRealm()?.executeTransaction { result?.let { res -> if (res.size > 0) res.deleteFromRealm(position) } }
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * query all data inner thread
     */
    fun queryAll(clazz: Class<out RealmObject>): Observable<MutableList<RealmObject>?>? {
        try {
            // The Observable is cold, so nothing runs until it is subscribed. The query runs on
            // RealmThread, and detached copies are emitted on the main thread, where they can be
            // read. The catch only covers building the chain.
            return Observable.just(true).map { b ->
                val result = getRealm()?.where(clazz)?.findAll()
                if (null != result && result.isValid) {
                    getRealm()?.copyFromRealm(result)
                } else {
                    // An empty list is returned instead of null, because RxJava 2 does not allow
                    // map to return null.
                    ArrayList()
                }
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper)).observeOn(
                    AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query all data inner thread
     */
    fun queryAllAsync(clazz: Class<out RealmObject>, callBack: RealmQueryCallBack?) {
        try {
            mRealmHandler?.post {
                val result = getRealm()?.where(clazz)?.findAll()
                if (null != result && result.isValid) {
                    val realmModels = getRealm()?.copyFromRealm(result)
                    // Callbacks run on RealmThread, so callers must switch threads themselves
                    // before touching UI.
                    if (null != callBack) callBack.backList(realmModels!!)
                } else {
                    if (null != callBack) callBack.backEmpty()
                }
            }
        } catch (e: Exception) {
            callBack?.backEmpty()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * query the only data by one field and value
     */
    fun queryByFieldFirst(clazz: Class<out RealmObject>, fieldName: String, value: String): RealmObject? {
        try {
            // This runs on the caller's thread. With no match, findFirst returns null and
            // copyFromRealm rejects null by throwing, so the catch returns null.
            val result = getRealm()?.where(clazz)?.equalTo(fieldName, value)?.findFirst()
            return getRealm()?.copyFromRealm(result)
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query datas by field and value
     */
    fun queryByFieldAll(clazz: Class<out RealmObject>, fieldName: String, value: String): List<RealmObject>? {
        try {
            val result = getRealm()?.where(clazz)?.equalTo(fieldName, value)?.findAll()
            // The whole match list is copied on the caller's thread. No match gives an empty list.
            return getRealm()?.copyFromRealm(result)
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query datas by field and value
     * inner thread
     */
    fun queryByFieldAllAsync(clazz: Class<out RealmObject>, fieldName: String, value: String, callBack: RealmQueryCallBack?) {
        try {
            mRealmHandler?.post {
                val result = getRealm()?.where(clazz)?.equalTo(fieldName, value)?.findAll()
                if (null != result && result.isValid) {
                    val realmModels = getRealm()?.copyFromRealm(result)
                    if (null != callBack) callBack.backList(realmModels!!)
                } else {
                    if (callBack != null) callBack.backEmpty()
                }
            }
        } catch (e: Exception) {
            callBack?.backEmpty()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * query the only data by one field and value
     */
    fun queryByFieldFirst(clazz: Class<out RealmObject>, fieldName: String, value: Any): Observable<RealmObject?>? {
        try {
            return Observable.just(true).map { t ->
                val realmModel = equalTo(getRealm()?.where(clazz), fieldName, value)?.findFirst()
                if (null != realmModel) {
                    getRealm()?.copyFromRealm(realmModel)
                } else {
                    // EmptyRealmModel marks "no match", because RxJava 2 rejects null emissions.
                    // Subscribers must test for it rather than for null.
                    EmptyRealmModel()
                }
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper))
                    .observeOn(AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * 查询队列的头部
     */
    fun queryFirstByParams(clazz: Class<out RealmObject>, params: List<SearchParamItem>?, sortField: String, sortOrder: Sort): Observable<RealmObject?>? {
        try {
            return Observable.just(true).map {
                val query = getRealm()?.where(clazz)
                buildQueryByParams(query, params)
                // The sort is applied before findFirst, so the emitted row is the first one in
                // sortField order under sortOrder.
                query?.sort(sortField, sortOrder)
                val firstRealm = query?.findFirst()
                if (firstRealm != null && firstRealm.isValid) {
                    getRealm()?.copyFromRealm(firstRealm)
                } else {
                    EmptyRealmModel()
                }
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper))
                    .observeOn(AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query the only data by one field and value
     * inner thread
     */
    fun queryByFieldFirstAsync(clazz: Class<out RealmObject>, fieldName: String, value: Any, callBack: RealmQueryCallBack?) {
        try {
            mRealmHandler?.post {
                val realmModel = equalTo(getRealm()?.where(clazz), fieldName, value)?.findFirst()
                if (null != realmModel) {
                    val returnModel = getRealm()?.copyFromRealm(realmModel)
                    // The detached copy is delivered on RealmThread. With no match, backEmpty is
                    // called instead.
                    if (null != callBack) callBack.backObject(returnModel!!)
                } else {
                    if (callBack != null) callBack.backEmpty()
                }
            }
        } catch (e: Exception) {
            callBack?.backEmpty()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * query datas by field and value
     */
    fun queryByFieldAll(clazz: Class<out RealmObject>, fieldName: String, value: Any): Observable<MutableList<RealmObject>?>? {
        try {
            return Observable.just<Boolean>(true).map {
                val query = equalTo(getRealm()?.where(clazz), fieldName, value)
                val result = query?.findAll()
                if (null != result && result.isValid) {
                    getRealm()?.copyFromRealm(result)
                } else {
                    ArrayList()
                }
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper))
                    .observeOn(AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query datas by field and value
     * inner thread
     */
    fun queryByFieldAllAsync(clazz: Class<out RealmObject>, fieldName: String, value: Any, callBack: RealmQueryCallBack?) {
        try {
            mRealmHandler?.post {
                val query = equalTo(getRealm()?.where(clazz), fieldName, value)
                val result = query?.findAll()
                if (null != result && result.isValid) {
                    val realmModels = getRealm()?.copyFromRealm(result)
                    if (null != callBack) callBack.backList(realmModels!!)
                } else {
                    if (callBack != null) callBack.backEmpty()
                }
            }
        } catch (e: Exception) {
            callBack?.backEmpty()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * query by search params
     */
    fun queryAllByParams(clazz: Class<out RealmObject>, params: List<SearchParamItem>?, pageSize: Int, sortField: String, sortOrder: Sort): Observable<MutableList<RealmObject>?>? {
        try {
            return Observable.just(true).map { b ->
                val query = getRealm()?.where(clazz)
                buildQueryByParams(query, params)
                // An empty sortField keeps Realm's default order.
                if (!TextUtils.isEmpty(sortField) && null != query) {
                    query.sort(sortField, sortOrder)
                }

                // A pageSize of 20 returns at most 20 rows; 0 or a negative value means no limit.
                if (pageSize >= 1 && null != query) {
                    query.limit(pageSize.toLong())
                }

                val result = query?.findAll()
                if (null != result && result.isValid) {
                    getRealm()?.copyFromRealm(result)
                } else {
                    ArrayList()
                }
            }.subscribeOn(AndroidSchedulers.from(mRealmThread?.looper))
                    .observeOn(AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            CommonLogger.e("Realm_Log", e.toString())
            return null
        }
    }

    /**
     * query by search params
     */
    fun queryAllByParams(clazz: Class<out RealmObject>, params: List<SearchParamItem>, pageSize: Int, sortField: String, sortOrder: Sort, callBack: RealmQueryCallBack?) {
        try {
            // This is the callback twin of the Observable overload above, and its results arrive
            // on RealmThread.
            mRealmHandler?.post {
                val query = getRealm()?.where(clazz)
                buildQueryByParams(query, params)
                if (!TextUtils.isEmpty(sortField) && null != query) {
                    query.sort(sortField, sortOrder)
                }
                if (pageSize >= 1 && null != query) {
                    query.limit(pageSize.toLong())
                }
                val result = query?.findAll()
                if (null != result && result.isValid) {
                    val realmModels = getRealm()?.copyFromRealm(result)
                    if (null != callBack) callBack.backList(realmModels!!)
                } else {
                    if (callBack != null) callBack.backEmpty()
                }
            }
        } catch (e: Exception) {
            callBack?.backEmpty()
            CommonLogger.e("Realm_Log", e.toString())
        }
    }

    /**
     * build query where params
     */
    fun buildQueryByParams(query: RealmQuery<out RealmObject>?, params: List<SearchParamItem>?) {
        // Null or empty params leave the query untouched, so the caller gets every row.
        if (null == params || params.isEmpty()) {
            return
        }
        val size: Int = params.size
        // Items are applied in list order. For example, [a op 1 group 1 combine 2, b op 3 group 2
        // combine 1, c op 8] builds (a == x AND b > y) OR c LIKE z.
        for (index in 0 until size) {
            val searchItem: SearchParamItem = params[index]
            val value: Any = searchItem.value
            // group type 1 opens a group
            if (searchItem.groupType == 1) {
                query?.beginGroup()
            }
            // operateType 7, or any value outside 1–6, 8 and 9, adds no condition, yet the group
            // and combine steps for the item still run.
            when (searchItem.operateType) {
                1 ->                     //等于
                    equalTo(query, searchItem.field, value)
                2 ->                     //不等于
                    notEqualTo(query, searchItem.field, value)
                3 ->                     //大于
                    greaterThan(query, searchItem.field, value)
                4 ->                     // 小于
                    lessThan(query, searchItem.field, value)
                5 ->                     //大于等于
                    greaterThanOrEqualTo(query, searchItem.field, value)
                6 ->                     //小于等于
                    lessThanOrEqualTo(query, searchItem.field, value)
                8 ->                     //like
                    query?.like(searchItem.field, value as String)
                9 ->                     //in
                    inQuery(query, searchItem.field, searchItem.values, searchItem.valueType)
            }
            // group type 2 closes a group
            if (searchItem.groupType == 2) {
                query?.endGroup()
            }
            // combine type 1 is or, 2 is and
            when (searchItem.combineType) {
                1 -> query?.or()
                2 -> query?.and()
            }
        }
    }

    /**
     * 等于字段、值
     */
    fun equalTo(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any?): RealmQuery<out RealmObject>? {
        // This dispatches on the runtime type to the matching typed Realm overload and returns the
        // same query for chaining. Any other type, including null, leaves the query unchanged, and
        // callers that go on to findAll then get unfiltered rows.
        when (value) {
            is String -> {
                query?.equalTo(fieldName, value)
            }
            is Int -> {
                query?.equalTo(fieldName, value)
            }
            is Short -> {
                query?.equalTo(fieldName, value)

            }
            is Long -> {
                query?.equalTo(fieldName, value)
            }
            is Boolean -> {
                query?.equalTo(fieldName, value)
            }
            is Byte -> {
                query?.equalTo(fieldName, value)
            }
            is Float -> {
                query?.equalTo(fieldName, value)
            }
            is Double -> {
                query?.equalTo(fieldName, value)
            }
            is Date -> {
                query?.equalTo(fieldName, value)
            }
        }
        return query
    }

    /**
     * 不等于字段、值
     */
    fun notEqualTo(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any): RealmQuery<out RealmObject>? {
        // The type dispatch is the same as in equalTo; an unhandled type adds no condition.
        when (value) {
            is String -> {
                query?.notEqualTo(fieldName, value)
            }
            is Int -> {
                query?.notEqualTo(fieldName, value)
            }
            is Short -> {
                query?.notEqualTo(fieldName, value)
            }
            is Long -> {
                query?.notEqualTo(fieldName, value)
            }
            is Boolean -> {
                query?.notEqualTo(fieldName, value)
            }
            is Byte -> {
                query?.notEqualTo(fieldName, value)
            }
            is Float -> {
                query?.notEqualTo(fieldName, value)
            }
            is Double -> {
                query?.notEqualTo(fieldName, value)
            }
            is Date -> {
                query?.notEqualTo(fieldName, value)
            }
        }
        return query
    }

    /**
     * 大于等于字段、值
     */
    fun greaterThanOrEqualTo(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any): RealmQuery<out RealmObject>? {
        // The ordered comparisons accept only Int, Long, Float, Double and Date. Short, Byte,
        // String and Boolean values add no condition.
        when (value) {
            is Int -> {
                query?.greaterThanOrEqualTo(fieldName, value)
            }

            is Long -> {
                query?.greaterThanOrEqualTo(fieldName, value)
            }

            is Float -> {
                query?.greaterThanOrEqualTo(fieldName, value)
            }
            is Double -> {
                query?.greaterThanOrEqualTo(fieldName, value)
            }
            is Date -> {
                query?.greaterThanOrEqualTo(fieldName, value)
            }
        }
        return query
    }

    /**
     * 小于字段、值
     */
    fun lessThan(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any): RealmQuery<out RealmObject>? {
        // The type rules are the same as in greaterThanOrEqualTo; a value of another type leaves
        // the query unchanged.
        when (value) {
            is Int -> {
                query?.lessThan(fieldName, value)
            }
            is Long -> {
                query?.lessThan(fieldName, value)
            }

            is Float -> {
                query?.lessThan(fieldName, value)
            }
            is Double -> {
                query?.lessThan(fieldName, value)
            }
            is Date -> {
                query?.lessThan(fieldName, value)
            }
        }
        return query
    }

    /**
     * 大于字段、值
     */
    fun greaterThan(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any): RealmQuery<out RealmObject>? {
        // Strict greater-than, with the same five accepted types as the other ordered comparisons.
        when (value) {
            is Int -> {
                query?.greaterThan(fieldName, value)
            }
            is Long -> {
                query?.greaterThan(fieldName, value)
            }

            is Float -> {
                query?.greaterThan(fieldName, value)
            }
            is Double -> {
                query?.greaterThan(fieldName, value)
            }
            is Date -> {
                query?.greaterThan(fieldName, value)
            }
        }
        return query
    }

    /**
     * 小于等于字段、值
     */
    fun lessThanOrEqualTo(query: RealmQuery<out RealmObject>?, fieldName: String, value: Any): RealmQuery<out RealmObject>? {
        // Inclusive upper bound, with the same five accepted types as the other ordered
        // comparisons.
        when (value) {
            is Int -> {
                query?.lessThanOrEqualTo(fieldName, value)
            }
            is Long -> {
                query?.lessThanOrEqualTo(fieldName, value)
            }

            is Float -> {
                query?.lessThanOrEqualTo(fieldName, value)
            }
            is Double -> {
                query?.lessThanOrEqualTo(fieldName, value)
            }
            is Date -> {
                query?.lessThanOrEqualTo(fieldName, value)
            }
        }
        return query
    }

    /**
     * 字段在值数组中，按 type 选择数组类型
     */
    fun inQuery(query: RealmQuery<out RealmObject>?, fieldName: String, values: Array<Any?>, type: Any): RealmQuery<out RealmObject>? {
        // type is matched by equality against Class objects. Int::class.java and the other Kotlin
        // primitive types name JVM primitive classes such as int and long, so valueType must be
        // that class rather than the boxed one for a branch to match. An unmatched type adds no
        // condition.
        when (type) {
            String::class.java -> {
                query?.`in`(fieldName, values as Array<String>)
            }
            Int::class.java -> {
                query?.`in`(fieldName, values as Array<Int>)
            }
            Long::class.java -> {
                query?.`in`(fieldName, values as Array<Long>)
            }
            Byte::class.java -> {
                query?.`in`(fieldName, values as Array<Byte>)
            }
            Short::class.java -> {
                query?.`in`(fieldName, values as Array<Short>)
            }
            Date::class.java -> {
                query?.`in`(fieldName, values as Array<Date>)
            }
            Float::class.java -> {
                query?.`in`(fieldName, values as Array<Float>)
            }
            Double::class.java -> {
                query?.`in`(fieldName, values as Array<Double>)
            }
            Boolean::class.java -> {
                query?.`in`(fieldName, values as Array<Boolean>)
            }
        }
        return query
    }
}
