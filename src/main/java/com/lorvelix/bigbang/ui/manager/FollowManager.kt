/*
 * Keeps one shared follow target and one cached user, sends follow or unfollow requests for that
 * target, and mirrors the result in the local Realm store. Callers set the state through the
 * chainable setters on the singleton and then call follow() or unFollow(). The server reply goes
 * to the listener first. A successful follow then saves a FollowModel built from mSimpleModel, and
 * a successful unfollow deletes FollowModel rows matched by mFollowModel's uid. Every caller
 * shares the same instance, so each setter's value stays in place until something replaces it.
 */
package com.lorvelix.bigbang.ui.manager

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.FollowModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class FollowManager {
    /**
     * User snapshot that follow() writes to the local store; it comes from setSimpleAccount and is
     * only filled in by setAccount.
     */
    var mSimpleModel:SimpleUserModel?=null
    /**
     * Target of both requests; its uid is sent as fuid and used as the delete key in unFollow().
     */
    var mFollowModel:FollowInfoModel?=null

    /**
     * Copies account fields into an existing mSimpleModel; with no model set, every assignment is
     * skipped, right-hand side included. With a model set, a null account or gender throws at the
     * `!!`.
     */
    fun setAccount(account:AccountInfo?):FollowManager{
        mSimpleModel?.uid = account?.uid
        mSimpleModel?.avatar = account?.avatar
        mSimpleModel?.gender = account?.gender!!.toInt()
        mSimpleModel?.nickname = account?.nickname
        mSimpleModel?.relation = account?.relation
        return this
    }

    fun setSimpleAccount(simpleUserModel: SimpleUserModel):FollowManager{
        mSimpleModel = simpleUserModel
        return this
    }

    fun setModel(model:FollowInfoModel?):FollowManager{
        mFollowModel = model
        return this
    }

    fun setFollowListener(listener: FollowBackListener?):FollowManager{
        mFollowListener = listener
        return this
    }

    /**
     * Shared by every caller of the singleton, so a listener set earlier receives results until it
     * is replaced.
     */
    var mFollowListener:FollowBackListener?=null
    interface FollowBackListener{
        /**
         * Empty by default, so implementers only have to supply followSuccess.
         */
        fun followFailed(){}
        /**
         * isFollow is true after follow() and false after unFollow().
         */
        fun followSuccess(isFollow:Boolean,data: SimpleCommonModel?)
    }

    companion object {
        @get:JvmName("instance")
        val instance: FollowManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED){FollowManager()}
        @JvmStatic fun getInstance() = instance
    }

    fun follow(){
        var builder = HttpParamsBuilder()
        builder.putParams("fuid",mFollowModel?.uid)
        // source_type is sent only when non-null, and source only when source_type is also
        // present; a source without a source_type is never sent.
        mFollowModel?.source_type?.let {
            builder.putParams("source_type",mFollowModel?.source_type)
            mFollowModel?.source?.let {
                builder.putParams("source",mFollowModel?.source)
            }
        }
        HttpRequestManager.getInst().doGet("api/follow/follow", builder.build(),
                object : SimpleCallBack<SimpleCommonModel?>() {
                    override fun onRequestSuccess(data: SimpleCommonModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // The listener runs before relation is updated and the row is saved, so it
                        // sees mSimpleModel as it was before the reply.
                        mFollowListener?.followSuccess(true,data)
                        mSimpleModel?.relation = data?.relation
                        // Keyed by mSimpleModel's uid, not mFollowModel's, so both must point at
                        // the same user for unFollow() to delete this row.
                        var model = FollowModel(mSimpleModel?.uid,mSimpleModel,System.currentTimeMillis())
                        RealmHelper.getInstance().addOrUpdateAsync(model,null)
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        mFollowListener?.followFailed()
                    }
                }, TypeTokenWrapper.getNetModelType(SimpleCommonModel::class.java))
    }
    fun unFollow(){
        HttpRequestManager.getInst().doGet("api/follow/unfollow", HttpParamsBuilder().putParams("fuid",mFollowModel?.uid).build(),
                object : SimpleCallBack<SimpleCommonModel?>() {
                    override fun onRequestSuccess(data: SimpleCommonModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        mFollowListener?.followSuccess(false,data)

                        mFollowModel?.uid?.let {
                            // Removes every FollowModel whose accountId equals the unfollowed uid;
                            // a null uid skips the delete while the listener is still notified.
                            RealmHelper.getInstance().deleteByField(FollowModel::class.java,"accountId",it,null)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        mFollowListener?.followFailed()
                    }
                }, TypeTokenWrapper.getNetModelType(SimpleCommonModel::class.java))
    }
}
