/*
 * Queues messages whose send failed and resends them after an IM login event, with a 40-second
 * timer that reports every queued message as failed if login does not come first. addFailed
 * appends to the list and starts the timer and a login observer unless a timer is already pending.
 * On login the timer is disposed and sendAgain runs two seconds later on an io thread, resending
 * unsent entries through the presenter. If the presenter is missing or disconnected, the timer
 * restarts and the list is kept; otherwise the list is cleared. Failures reach each entry's weakly
 * held callback through setFailed.
 */
package com.lorvelix.bigbang.im.message.sender

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.SendFailedInfoModel
import com.lorvelix.im.sdk.callback.IMPresenter
import com.lorvelix.im.sdk.callback.ISendMessageCallBack
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.CollectionUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 *
 * 消息发送失败后，等待登陆成功后重新发送该消息
 * 只需要一个定时任务，40s后通知所有send失败
 * 如果40s内登陆成功，即重发
 */
class SendFailedHandler(var mPresenter: IMPresenter?, var mMessageParser: IMessageParser?) {
    val TAG = "IMLogic#" + javaClass.simpleName

    var mLoginListener: EventDispatcher.ObserverListener? = null

    /**
     * Non-null means a 40-second timer is running; startSendPendingTask and addFailed check it so
     * that only one timer and one login observer are set up at a time.
     */
    var mPendingDisposable: Disposable? = null

    /**
     * Copy-on-write, so sendAgain on an io thread and notifyAllFailed on the main thread can
     * iterate while addFailed appends.
     */
    val mPendingList = CopyOnWriteArrayList<SendFailedInfoModel>()

    private val mIMSendCallBack: ISendMessageCallBack = object : ISendMessageCallBack {
        override fun onSendSuccess() {
            CommonLogger.i(TAG, "mIMSendCallBack resend success ${this@SendFailedHandler}")
        }

        override fun onSendFailed(code: Int, errMsg: String?) {
            CommonLogger.i(TAG, "mIMSendCallBack resend failed again ${this@SendFailedHandler}")
            startSendPendingTask()
        }
    }

    fun startSendPendingTask() {
        CommonLogger.i(TAG, "startSendPendingTask called $this")
        if (mPendingDisposable != null) {
            CommonLogger.e(TAG, "startSendPendingTask already pending")
            return
        }
        // Fires once on the main thread after 40 s; notifyAllFailed then resets this field, which
        // lets a later failure start a new timer.
        mPendingDisposable = Observable.just(true)
                .delay(40, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        notifyAllFailed()
                    }
                })

        // 监听登錄成功，去重發該條消息
        mLoginListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, msg: Any?) {
                CommonLogger.i(TAG, "mLoginListener login success ${this@SendFailedHandler}")
                // Removes itself, so later login events do not run another pass through this
                // listener.
                EventDispatcher.getInstance().removeObserver("event_im_login_success", this)
                if (mPendingDisposable != null) {
                    mPendingDisposable!!.dispose()
                }
                // Clearing the field first lets sendAgain start a new timer when the connection is
                // not usable yet.
                mPendingDisposable = null
                //登录后延迟2s发送未发送的消息
                Observable.just(true).delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).map {
                    sendAgain()
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Unit> {
                    override fun accept(t: Unit?) {

                    }
                })
            }
        }
        EventDispatcher.getInstance().observerForever("event_im_login_success", mLoginListener)
    }

    fun addFailed(sendModel: BaseMsgModel<Any>?, dbModel: SimpleMsgModel?, callBack: WeakReference<ISendCallBack<Any>>?) {
        CommonLogger.i(TAG, "addFailed send msg ${dbModel?.content} failed,add to list $this")
        mPendingList.add(SendFailedInfoModel(sendModel, dbModel, callBack))
        if (mPendingDisposable != null) {
            return
        }
        startSendPendingTask()
    }

    /**
     * 登录成功后重新发送消息
     */
    fun sendAgain() {
        CommonLogger.i(TAG, "sendAgain try resend msg $this")
        if (CollectionUtils.isEmpty(mPendingList)) {
            return
        }
        // The range is fixed when the loop starts, so entries appended during the loop are not
        // visited here.
        for (i in mPendingList.size - 1 downTo 0) {
            val failedModel: SendFailedInfoModel? = mPendingList.get(i)
            if (failedModel == null) {
                continue
            }
            // Falls back to the manager's presenter. If there is still none, a connection is
            // requested and the timer restarted, and the list stays queued for the next login.
            if (mPresenter == null) mPresenter = SimpleIMManager.getInst().presenter
            if (mPresenter == null) {
                SimpleIMManager.getInst().connectToIM()
                startSendPendingTask()
                return
            }
            // When disconnected, everything stays queued until another login or the 40 s timeout.
            if ((mPresenter?.isServerConnected() != true)) {
                startSendPendingTask()
                return
            }
            //未发送
            if (failedModel.mSendStatus == 0) {
                CommonLogger.i(TAG, "sendAgain send msg ${failedModel.mDbModel?.content} $this")
                mPresenter?.sendMessage(mMessageParser?.getMsgStr(failedModel.mSendModel), object : ISendMessageCallBack {
                    override fun onSendSuccess() {
                        mIMSendCallBack.onSendSuccess()
                    }

                    override fun onSendFailed(code: Int, errMsg: String?) {
                        CommonLogger.i(TAG, "sendAgain resend failed again ${failedModel.mDbModel?.content} ${this@SendFailedHandler}")
                        // A failed resend is reported on the main thread through the entry's own
                        // callback.
                        AndroidSchedulers.mainThread().scheduleDirect { notifyFailed(failedModel) }
                    }
                })
                // Marked as handed over, so a later pass over a list that was kept skips this
                // entry.
                failedModel.mSendStatus = 1
            }
        }
        // Reached only when the server was connected for every entry; a failed resend is reported
        // to the original callback.
        mPendingList.clear()
    }

    /**
     * Runs when the timer fires. It reports every queued entry, resets the list and the timer
     * field, and drops the login observer, so a login after the timeout resends nothing.
     */
    private fun notifyAllFailed() {
        CommonLogger.i(TAG, "notifyAllFailed $this")
        for (failedModel in mPendingList) {
            notifyFailed(failedModel)
        }
        mPendingList.clear()
        mPendingDisposable = null
        //避免多次回调
        EventDispatcher.getInstance().removeObserver("event_im_login_success", mLoginListener)
    }

    private fun notifyFailed(failedModel: SendFailedInfoModel?) {
        // Nothing happens without a callback reference; a collected referent reaches setFailed as
        // null and is ignored there.
        failedModel?.mCallBack?.let {
            setFailed(failedModel.mSendModel, failedModel.mDbModel, it.get())
        }
    }

    /**
     * With a database model, that model gets status 2 and is passed back; without one, the send
     * model is passed instead.
     */
    fun setFailed(sendModel: BaseMsgModel<Any>?, dbModel: SimpleMsgModel?, callBack: ISendCallBack<Any>?) {
        CommonLogger.i(TAG, "setFailed msg=${dbModel?.content} $this ")
        callBack?.let {
            if (dbModel != null) {
                //标记发送失败
                dbModel.status = 2
                //通知回调
                it.onSendFailed(dbModel)
            } else {
                it.onSendFailed(sendModel)
            }
        }

    }

}
