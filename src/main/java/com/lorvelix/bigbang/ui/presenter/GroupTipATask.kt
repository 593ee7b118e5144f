/*
 * Every 15 minutes, checks the size of a message list and reports to an ITaskListener on the main
 * thread whether enough new messages arrived. The list is re-read each time, so only messages
 * added to the same list object are counted.
 */
package com.lorvelix.bigbang.ui.presenter

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.ITaskListener

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupTipATask(private var mMsgList: List<SimpleMsgModel>) {

    private var mTask: Disposable? = null
    private var mLastMsgCount: Int = 0

    fun start(listener: ITaskListener) {
        // Every 15 minutes, tick true when more than 15 messages arrived since the last tip
        Observable.just(mMsgList.size).delay(15 * 60, TimeUnit.SECONDS).map {
            val curCount = mMsgList.size
            var isTipA = false
            // The baseline moves only on a true tick. Example: at 20 messages the tick is true (20
            // > 15); at 30 it is false; at 40 it is true again, since 40 - 20 = 20.
            if (curCount - mLastMsgCount > 15) {
                mLastMsgCount = curCount
                isTipA = true
            }
            isTipA
        }.subscribeOn(Schedulers.computation()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                mTask = d
            }

            override fun onNext(t: Boolean) {
                listener.onTick(t)
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    fun stop() {
        mTask?.dispose()
    }
}
