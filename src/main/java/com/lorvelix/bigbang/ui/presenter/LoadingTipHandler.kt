/*
 * Manages the connection tips for one activity. A delayed "connecting" dialog is backed by a
 * five-second watchdog that swaps it for a connect-failed dialog with leave and retry buttons. A
 * separate loading dialog finishes the activity if it is not hidden within five seconds.
 * showConnecting() is the entry point, handleConnectSuccess() clears both connection dialogs, and
 * the retry button loops back to showConnecting(). At most one connecting or failed dialog exists
 * at a time, because isNeedShowTip() refuses while either reference is non-null.
 */
package com.lorvelix.bigbang.ui.presenter

import android.annotation.SuppressLint
import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class LoadingTipHandler constructor(private val mActivity: FragmentActivity){
    val TAG: String = "IMLogic#" + this.javaClass.simpleName
    private var mConnectingDialog: LoadingDialog? = null
    private var mCheckNetDisposable: Disposable? = null
    private var mConnectFailedDialog: CommonFragmentDialog? = null
    private val mConnectLock = ReentrantLock()
    /**
     * 0 selects the connect-failed text for the failed dialog; any other value selects the
     * network-disconnected text.
     */
    var mMode = 0
    /**
     * The first connecting dialog waits 2000 ms before showing; every later one waits 500 ms.
     */
    private var mConnectingDelay = 2000L

    /********************************************** 连接服务器提示 */
    fun showConnecting() {
        CommonLogger.i(TAG, "showConnecting")
        if (!isNeedShowTip()) return
        // If the server is already connected, any leftover tip is cleared instead of showing a new
        // one.
        if (SimpleIMManager.getInst().isServerConnected) {
            handleConnectSuccess()
            return
        }
        try {
            // The lock serialises the check-and-create of mConnectingDialog so that two callers
            // cannot create two dialogs.
            mConnectLock.lockInterruptibly()
            if (mConnectingDialog == null) {
                mConnectingDialog = LoadingDialog(mActivity)
                mConnectingDialog?.setCancelable(false)?.showDelay(mActivity.resources.getString(R.string.txt_connecting), mConnectingDelay)
                mConnectingDelay = 500
                checkConnecting()
            } else {
                CommonLogger.e(TAG, "showConnecting connecting is showing")
            }
        } catch (e: Exception) {
            CommonLogger.e(TAG, "showConnecting Exception")
            e.printStackTrace()
        } finally {
            mConnectLock.unlock()
        }
    }


    private fun isNeedShowTip(): Boolean {
        return !mActivity.isFinishing && mConnectingDialog == null && mConnectFailedDialog == null
    }

    @SuppressLint("CheckResult")
    private fun checkConnecting() {
        CommonLogger.i(TAG, "checkConnecting")
        if (mActivity.isFinishing) return
        // Only one watchdog runs at a time; hideConnecting() nulls this field so the next
        // showConnecting() can schedule a new one.
        if (mCheckNetDisposable != null) return
        CommonLogger.i(TAG, "checkConnecting schedule checking\n")
        mCheckNetDisposable?.dispose()
        // Five seconds later, unless hideConnecting() has disposed it, the connecting dialog is
        // replaced by the failed tip.
        mCheckNetDisposable = Observable.just(true).delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean) {
                        // hideConnecting() must run first because it nulls mConnectingDialog;
                        // without that, isNeedShowTip() would stop showConnectFailedTip().
                        hideConnecting()
                        showConnectFailedTip();
                    }
                })
    }

    private fun showConnectFailedTip() {
        CommonLogger.i(TAG, "showConnectFailedTip")
        if (!isNeedShowTip()) return
        try {
            if (mConnectFailedDialog != null) {
                CommonLogger.e(TAG, "showConnectFailedTip isShowing?")
                return
            }
            mConnectFailedDialog = CommonFragmentDialog.Builder().setCancelable(false)
                    .setContentRes(if (mMode == 0) R.string.txt_tip_connect_failed else R.string.txt_network_disconnect_tip)
                    .setLeftButton(R.string.txt_leave, DialogInterface.OnClickListener { dialog, which ->
                        hideConnectFailed()
                        mActivity.finish()
                    })
                    .setRightButton(R.string.txt_retry, DialogInterface.OnClickListener { dialog, which ->
                        hideConnectFailed()
                        showConnecting()
                    }).build()
            mConnectFailedDialog?.show(mActivity)
        } catch (e: Exception) {
            CommonLogger.e(TAG, "showConnectFailedTip Exception")
            e.printStackTrace()
        }
    }

    private fun hideConnectFailed() {
        CommonLogger.i(TAG, "hideConnectFailed")
        // While the activity is finishing, the dialog reference is kept, so later tips stay
        // blocked.
        if (mActivity.isFinishing) return
        try {
            mConnectFailedDialog?.dismiss()
            mConnectFailedDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleConnectSuccess() {
        CommonLogger.i(TAG, "handleConnectSuccess")
        hideConnecting()
        hideConnectFailed()
    }

    private fun hideConnecting() {
        CommonLogger.i(TAG, "hideConnecting")
        if (mActivity.isFinishing) return
        try {
            // Clearing both references re-enables isNeedShowTip(), and disposing the watchdog
            // stops the pending failed tip.
            mConnectingDialog?.hide()
            mConnectingDialog = null
            mCheckNetDisposable?.dispose()
            mCheckNetDisposable = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /********************************************连接服务器提示 */

    private var mLoading: LoadingDialog? = null
    private var mLoadingDisposable: Disposable? = null

    /**
     * Each call creates a new dialog and timer, replacing the references from any earlier call.
     */
    fun showLoading() {
        mLoading = LoadingDialog(mActivity)
        mLoading?.showDelay(mActivity.resources.getString(R.string.txt_loading))
        // If hideLoading() does not dispose this within five seconds, the activity is finished.
        mLoadingDisposable = Observable.just(true).subscribeOn(Schedulers.io())
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    CommonLogger.d("finish", "mLoadingDisposable")
                    mActivity.finish()
                    hideLoading()
                }
    }

    fun hideLoading() {
        if (mActivity.isFinishing) return
        mLoadingDisposable?.dispose()
        mLoading?.hide()
        mLoading = null
    }

    fun destroy() {
        // Only the watchdog is disposed here; the loading timer is disposed by hideLoading().
        mCheckNetDisposable?.dispose()
        mCheckNetDisposable = null
    }

}
