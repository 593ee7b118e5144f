/*
 * Shows a picture from a file path in a crop view, lets the user cut out a region and saves the
 * result in the background. startActivity launches it for a result with the path. initViews reads
 * that path and the optional type and radius extras, then sizes the crop view to the screen. The
 * right button clips the bitmap, writes it to a file on an IO thread and posts the saved result as
 * "event_image" before closing. The left button only closes the screen.
 */
package com.lorvelix.bigbang.common.imageselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.crop.CaptureCropView
import com.lorvelix.utils.FileUtils
import com.lorvelix.utils.SystemTool
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_activity_image_crop.*

class CaptureImageActivity : BaseActivity() {

    companion object {

        const val TYPE_CIRCLE = 1

        const val TYPE_ROUND = 2

        const val TYPE_IRREGULAR = 3

        /**
         * Casts the context to Activity, so callers must pass an Activity. It launches with
         * request code 1 and sets only the path extra, so initViews falls back to TYPE_CIRCLE.
         */
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, CaptureImageActivity::class.java)
            intent.putExtra("path_pic", path)
            (context as Activity).startActivityForResult(intent, 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_image_crop
    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        return null
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun bind(Tag: String, data: IBaseModel, listData: MutableList<out Any>) {

    }

    override fun getStatusBarColor(): Int {
        return Color.BLACK
    }

    override fun initViews() {
        left?.setOnTouchListener(mTouchListener)
        right.setOnTouchListener(mTouchListener)

        // Without a path extra nothing is loaded and no radius is set. The bitmap is fitted to the
        // screen width minus 20 dp converted to pixels.
        intent?.run {
            val path = getStringExtra("path_pic") ?: return@run

            val width = SystemTool.getScreenWidth(this@CaptureImageActivity)
            capture_view.setBitmapForWidth(path, width - SystemTool.dip2px(this@CaptureImageActivity, 20f))

            val type = intent?.getIntExtra("type", TYPE_CIRCLE)

            // A circle uses the full screen width as its radius. A rounded crop takes the radius
            // extra and defaults to that same width. The irregular type sets no radius.
            when (type) {
                TYPE_CIRCLE -> capture_view.setRadius(width.toFloat())
                TYPE_ROUND -> capture_view.setRadius(intent?.getFloatExtra("radius", width.toFloat())!!)
                TYPE_IRREGULAR -> {
                }
            }
        }
    }

    // Handles clicks from both buttons, chosen by view id; touches on other views do nothing.
    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            val viewId = view?.id ?: return
            when (viewId) {
                R.id.right -> {
                    val clipImg: Bitmap = capture_view.clip(false)
                    val path = FileUtils.getAppRootPath("BigBang") + "capture"
                    // Saving runs on the IO scheduler, while the event and finish run back on the
                    // main thread. On failure the error is only printed and the screen stays open.
                    Observable.just(clipImg).map { FileUtils.saveBitmapToFile(
                            path, "UserAvatar", clipImg) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                EventDispatcher.getInstance().postEvent("event_image", it)
                                finish()
                            }, { e -> e.printStackTrace() })
                }
                R.id.left -> {
                    // Closes the screen without producing an image, then runs bottomExit.
                    finish()
                    bottomExit()
                }
            }
        }
    }
}
