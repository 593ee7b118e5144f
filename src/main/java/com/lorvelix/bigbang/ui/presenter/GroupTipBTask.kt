/*
 * Runs a repeating ten-minute check on a background scheduler and reports each result to an
 * ITaskListener on the main thread. The constructor subscribes to the "event_exit_mic" event. When
 * that event arrives it calls stop(), which disposes the subscription kept from start() and
 * unregisters that observer. The elapsed-time baseline is shared between start() and each tick.
 */
package com.lorvelix.bigbang.ui.presenter

import android.annotation.SuppressLint

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.ITaskListener

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupTipBTask {

    private var mTask:Disposable? = null
    /**
     * Baseline in epoch milliseconds; it is reset by start() and by each tick that reports true.
     */
    private var mLastMicTime:Long = 0L
    @SuppressLint("CheckResult")
    fun start(listener: ITaskListener){
        // 每10min检查一次，距离上一次记录时间超过10min则回调true
        mLastMicTime = System.currentTimeMillis()
        Observable.just(true).delay(10 * 60, TimeUnit.SECONDS).map {
            val cur = System.currentTimeMillis()
            // 10 * 60 * 1000 is 600000 ms; with the baseline set to T at start(), a tick at T +
            // 600000 reports true and moves the baseline to that time.
            if(cur - mLastMicTime >= 10 * 60 * 1000) {
                mLastMicTime = cur
                return@map true
            }
            return@map false
        }.subscribeOn(Schedulers.computation())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<Boolean> {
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

    private val exitMicListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            stop()
        }
    }

    init {
        EventDispatcher.getInstance()
                .observerForever("event_exit_mic", exitMicListener)
    }

    fun stop() {
        mTask?.dispose()
        EventDispatcher.getInstance().removeObserver("event_exit_mic", exitMicListener)
    }
}
