/*
 * Connects an activity's shared CreateImageFragmentViewModel to a loading dialog and an
 * ImageBoardFragment. The constructor observes the view model's network results: Start shows the
 * dialog after a delay, Failure hides it, and Success, NoNeedRequest or FailureAndDismiss hide it
 * and also dismiss the board's dialog. addGame and showImageBoard create the board lazily and set
 * isFromBank, and addGame passes the info on to the view model.
 */
package com.lorvelix.bigbang.ui.addinteraction

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageFragmentViewModel
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.Failure
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.FailureAndDismiss
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.NetworkReuslt
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.NoNeedRequest
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.Start
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.Success
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.log.CommonLogger

class ImageBoardController {

    private var mImageBoard: ImageBoardFragment? = null

    var createImageFragmentViewModel: CreateImageFragmentViewModel? = null

    private var mAppCompatActivity: AppCompatActivity? = null
    private var mLoadingDialog: LoadingDialog? = null

    constructor(activity: AppCompatActivity?) {
        this.mAppCompatActivity = activity
        // With a null activity, neither the dialog nor the view model is created, so addGame only
        // stores the info on the board.
        if (mAppCompatActivity == null) {
            return
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mAppCompatActivity!!)
        }
        // This is scoped to the activity, so every caller using the same activity through
        // ViewModelProviders gets this same instance.
        createImageFragmentViewModel = ViewModelProviders.of(mAppCompatActivity!!).get(CreateImageFragmentViewModel::class.java)
        // The observer is bound to the activity's lifecycle, so it only receives results while the
        // activity is active.
        createImageFragmentViewModel?.networkReusltLiveData?.observe(mAppCompatActivity!!, object : Observer<NetworkReuslt> {
            override fun onChanged(reuslt: NetworkReuslt?) {
                if (reuslt is Start) {
                    CommonLogger.d("ImageBoardControllershowDelay")
                    mLoadingDialog?.showDelay()
                } else if (reuslt is Failure) {
                    CommonLogger.d("ImageBoardControllerFailure")
                    mLoadingDialog?.hide()
                } else if (reuslt is Success || reuslt is NoNeedRequest || reuslt is FailureAndDismiss) {
                    CommonLogger.d("ImageBoardControllerhide")
                    mLoadingDialog?.hide()
                    // The board is dismissed only if its dialog exists, and
                    // dismissAllowingStateLoss does not throw after the state has been saved.
                    mImageBoard?.let {
                        it.dialog?.let {
                            it.isShowing
                            mImageBoard?.dismissAllowingStateLoss()
                        }
                    }
                }

            }
        })

    }

    fun addGame(interactInfo: InteractInfo) {
        if (mImageBoard == null) {
            // The board is created here but not shown.
            mImageBoard = ImageBoardFragment.newInstance(null, "")
            mImageBoard?.isFromBank = false
        }
        mImageBoard?.mInteractInfo = interactInfo
        createImageFragmentViewModel?.addGame(interactInfo)
    }

    fun showImageBoard() {

        if (mImageBoard == null) {
            mImageBoard = ImageBoardFragment.show(mAppCompatActivity)
            mImageBoard?.isFromBank = true
        } else {
            // The existing board is reused and shown again instead of a new one being created.
            mImageBoard?.isFromBank = true
            mImageBoard?.show2(mAppCompatActivity)
        }

    }

}
