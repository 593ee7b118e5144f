/*
 * Shows the publish-result banner for a UGC post, with a thumbnail, a progress bar and percentage,
 * and a failure row with a retry button. setActivity must be given a non-null activity before
 * anything is wired: it attaches the controller to the activity lifecycle, registers success,
 * failure and progress callbacks on the PublishUGCManager singleton, adopts the bean of an upload
 * still running, and observes the manager's send-result LiveData. sendMedia stores the bean, shows
 * the banner with a thumbnail of the first selected item and hands the bean to the manager.
 * Progress from either source goes through the shared progress field into showProgress, while
 * presenter results or manager callbacks end in showSucess or showFail. onDestroy swaps the
 * callbacks for empty ones so the manager no longer touches these views.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.showCommonDialog
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.SendMediaResult
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadProgress
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadSucceed
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.ui.ugc.publish.presenter.PublishUGCPresenter
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger

class PublishUGCContoller(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    /**
     * Bean of the post being published; reSend and the retry button in showFail both resend this
     * bean, and showSucess reads its origin.
     */
    var mUGCBean: UGCBean? = null
    private var mPublishUGCPresenter: PublishUGCPresenter? = null
    var mAppCompatActivity: AppCompatActivity? = null
    override fun onCreateLayoutId(): Int {
        return R.layout.layout_ugc_publish_result
    }

    /**
     * The close button asks for confirmation; only the second (confirm) callback hides the banner
     * and marks the upload cancelled, the first does nothing.
     */
    override fun setViews() {
        rv?.apply {
            findViewById<ImageView>(R.id.iv_ugc_close)?.setOnClick {
                mAppCompatActivity?.run {
                    showCommonDialog(R.string.txt_cancel, R.string.txt_ok, R.string.ugc_cancel_confirm_content, {

                    }, {
                        this@apply.findViewById<LinearLayout>(R.id.root_ugc_publish_result)?.setVisibility(View.GONE)
                        this@PublishUGCContoller.cancel()
                    })
                }
            }
            findViewById<ImageView>(R.id.iv_ugc_re_publish)?.setOnClick {
                reSend()
            }
        }
    }


    /**
     * Builds a new presenter from the activity on each call; with no activity it returns any
     * presenter built earlier, or null.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        mAppCompatActivity?.run {
            mPublishUGCPresenter = PublishUGCPresenter(this)
        }
        return mPublishUGCPresenter?.let { it as IPresenter<IBaseView<IBaseModel>> }
    }

    /**
     * Routes presenter results by method name: the story-add endpoint counts as success, "error"
     * as failure, and anything else is ignored.
     */
    override fun bind(method: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (method) {
            "api/story/add" -> {
                showSucess()
            }
            "error" -> {
                showFail()
            }
            else -> {
            }
        }
    }

    fun setActivity(appCompatActivity: AppCompatActivity?) {
        mAppCompatActivity = appCompatActivity
        // With no activity there is no lifecycle to attach to and no owner for the LiveData
        // observer, so nothing is registered.
        if (mAppCompatActivity == null) return
        mAppCompatActivity?.run {
            lifecycle?.addObserver(this@PublishUGCContoller)
        }
        PublishUGCManager.getInstance().setPublishSucceed {
            showSucess()
        }

        PublishUGCManager.getInstance().setPublishFailed {
            showFail()
        }
        // Pick up the bean of an upload that is still running
        if (PublishUGCManager.getInstance().getUploadState() == 1) {
            mUGCBean = PublishUGCManager.getInstance().getMUGCBean()
        }
        PublishUGCManager.getInstance()?.mSendMediaResult?.observe(mAppCompatActivity!!, Observer<SendMediaResult> {
            when (it) {
                is UploadProgress -> {
                    // Only video beans show progress from this LiveData; image-only posts skip
                    // these events.
                    mUGCBean?.run {
                        if (!isVideo()) return@run
                        // Scaled down by 100 because showProgress multiplies the field by 100
                        // again.
                        progress = (it.progress / 100).toFloat()
                        showProgress()
                    }

                }
                is UploadSucceed -> {
                    CommonLogger.d(
                            "UploadSucceed", it.uploadUrl
                    )
                }
                else -> {}
            }
        })
        // The listener's value is treated as a fraction of 1: 0.42 sets the bar to 42 and the text
        // to "42%".
        PublishUGCManager.getInstance().setMProgresslistener { value ->
            progress = value
            showProgress()
        }
    }

    fun reSend() {
        sendMedia(mUGCBean)
    }

    fun sendMedia(ugcBean: UGCBean?) {
        mUGCBean = ugcBean
        // Nothing is sent if the root view or banner is missing, or if the bean or its selection
        // list is null.
        rv?.findViewById<LinearLayout>(R.id.root_ugc_publish_result)?.run {
            visibility = View.VISIBLE
            mUGCBean?.run {
                getmSelectImages()?.run {
                    if (isNotEmpty()) {
                        // If the first item's type is "video", the thumbnail comes from videoPath,
                        // otherwise from path; an empty selection loads no thumbnail but the bean
                        // is still sent.
                        if (get(0).type == "video") {
                            rv?.findViewById<ImageView>(R.id.iv_ugc)?.run {
                                loadImage(get(0).videoPath)
                            }
                        } else {
                            rv?.findViewById<ImageView>(R.id.iv_ugc)?.run {
                                loadImage(get(0).path)
                            }
                        }
                    }
                    PublishUGCManager.getInstance().sendMedia(mUGCBean)
                }
            }
        }

    }

    /**
     * Upload progress as a fraction of 1, written by both the LiveData observer and the manager
     * listener.
     */
    private var progress = 0f

    private fun showProgress() {
        // After a cancel, late progress callbacks are dropped so the hidden banner does not
        // reappear.
        if (PublishUGCManager.getInstance().isCancel()) {
            return
        }
        rv?.findViewById<LinearLayout>(R.id.root_ugc_publish_result)?.run {
            visibility = View.VISIBLE
            rv?.findViewById<ProgressBar>(R.id.pb_progress)?.run {
                // For example, progress 0.375 gives 37.5, truncated to 37.
                setProgress((progress * 100).toInt())
            }
            rv?.findViewById<TextView>(R.id.tv_progress)?.run {
                text = this@PublishUGCContoller.context?.resources?.getString(
                        R.string.ugc_txt_progress, (progress * 100).toInt().toString() + "%"
                )
            }
            rv?.findViewById<LinearLayout>(R.id.ll_publishing)?.run {
                visibility = View.VISIBLE
            }
            rv?.findViewById<LinearLayout>(R.id.ll_publish_fail)?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Hides the banner and posts a list refresh; group posts send code 101, production posts 102,
     * other posts send no event.
     */
    private fun showSucess() {
        ToastUtils.show(R.string.ugc_publish_suc, R.mipmap.ic_toast_success)
        rv?.findViewById<LinearLayout>(R.id.root_ugc_publish_result)?.visibility = View.GONE
        mUGCBean?.run {
            if (isFromGroup()) {
                EventDispatcher.getInstance().postEvent("event_refresh_ugc_list", 101)
            } else if (isFromProduction()) {
                EventDispatcher.getInstance().postEvent("event_refresh_ugc_list", 102)
            }
        }
    }

    private fun showFail() {
        rv?.run {
            // runOnUiThread lets showFail be called from any thread while the views are changed on
            // the UI thread.
            mAppCompatActivity?.runOnUiThread {
                findViewById<LinearLayout>(R.id.ll_publishing).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_publish_fail).visibility = View.VISIBLE
                // Replaces the retry listener set in setViews; this one sends mUGCBean straight to
                // the manager without reloading the thumbnail as reSend does.
                findViewById<ImageView>(R.id.iv_ugc_re_publish).setOnClick {
                    PublishUGCManager.getInstance().sendMedia(mUGCBean)
                }
            }
        }
    }

    override fun onDestroy() {
        CommonLogger.d("PublishUGCContoller==onDestroy======")
        // Drops the progress, success and failure callbacks so the manager stops updating this controller's views.
        PublishUGCManager.getInstance().setMProgresslistener(null)
        PublishUGCManager.getInstance().setPublishSucceed { }
        PublishUGCManager.getInstance().setPublishFailed { }
    }

    /**
     * Only changes the upload state; the banner is hidden by the dialog callback in setViews.
     */
    fun cancel() {
        // Marks the running upload as cancelled
        PublishUGCManager.getInstance().setUploadState(4)
    }

}
