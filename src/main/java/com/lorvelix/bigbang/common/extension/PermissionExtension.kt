/*
 * Drives the photo-album permission flow for a BaseActivity whose layout has a root_permission
 * panel, a toolbar and a tv_album button. While storage permission is missing, the panel is shown,
 * the toolbar is hidden and the status bar is set to c_000000. Once permission is granted, the
 * panel is hidden, the toolbar comes back, the status bar is set to c_ffffff and the success
 * callback runs. photoAlbumPermission is the entry point, and getImagePermission asks through
 * ImageSelectorUtil. setStatusBar picks light or dark status bar icons from the color's luminance.
 */
package com.lorvelix.bigbang.common.extension

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.graphics.ColorUtils
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener
import com.lorvelix.bigbang.common.showCommonDialog
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import com.lorvelix.bigbang.utils.ImageSelectorUtil

/**
 * Request code 11 marks the return from the app details settings screen, so a result handler can
 * tell it apart from other activity results.
 */
const val REQUEST_CODE_APPLICATION_DETAILS_SETTINGS = 0b1011

//相册权限提示页设置 图片权限
fun BaseActivity.hasPhotoPermission(onResultSuccess: () -> Unit ) {
    // Both READ and WRITE external storage must be granted; if either is missing, nothing happens
    // and onResultSuccess is not called.
    if (ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        findViewById<LinearLayout>(com.lorvelix.bigbang.R.id.root_permission)?.visibility = View.GONE
        findViewById<Toolbar>(com.lorvelix.bigbang.R.id.toolbar).visibility = View.VISIBLE
        setStatusBar(getColor(com.lorvelix.bigbang.R.color.c_ffffff))
        onResultSuccess()
    }
}


 fun BaseActivity.getImagePermission(onResultSuccess: () -> Unit) {
    // Each failure rebinds tv_album so that a tap calls this method again with the same callback,
    // so the success callback may come only after several retries.
    ImageSelectorUtil.getImagePermission(this, object : PermissionResultListener {
        override fun onResultSuccess(requestCode: Int) {
            this@getImagePermission.findViewById<LinearLayout>(com.lorvelix.bigbang.R.id.root_permission)?.visibility = View.GONE
            this@getImagePermission.findViewById<Toolbar>(com.lorvelix.bigbang.R.id.toolbar).visibility = View.VISIBLE
            this@getImagePermission.setStatusBar(this@getImagePermission.getColor(com.lorvelix.bigbang.R.color.c_ffffff))
            onResultSuccess()
        }

        override fun onResultFailed(requestCode: Int, results: IntArray) {
            this@getImagePermission.findViewById<LinearLayout>(com.lorvelix.bigbang.R.id.root_permission)?.visibility = View.VISIBLE
            this@getImagePermission.findViewById<Toolbar>(com.lorvelix.bigbang.R.id.toolbar).visibility = View.GONE
            this@getImagePermission.setStatusBar(this@getImagePermission.getColor(com.lorvelix.bigbang.R.color.c_000000))
            this@getImagePermission.findViewById<TextView>(com.lorvelix.bigbang.R.id.tv_album)?.setOnClick {
                this@getImagePermission.getImagePermission(onResultSuccess)
            }
        }

    })
}

// 访问相册权限
fun BaseActivity.photoAlbumPermission(hasPermission: () -> Unit, onResultSuccess: () -> Unit) {
    val permission = Manifest.permission.READ_EXTERNAL_STORAGE
    if (ActivityCompat.checkSelfPermission(
            this,
            permission
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        // The request goes out first. The panel below is shown only when the system would not show
        // a rationale, and its button then opens a dialog leading to this app's settings page
        // instead of asking again.
        getImagePermission(onResultSuccess)
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            this.findViewById<LinearLayout>(com.lorvelix.bigbang.R.id.root_permission)?.visibility = View.VISIBLE
            this.findViewById<Toolbar>(com.lorvelix.bigbang.R.id.toolbar).visibility = View.GONE
            this.setStatusBar(getColor(com.lorvelix.bigbang.R.color.c_000000))
            this.findViewById<TextView>(com.lorvelix.bigbang.R.id.tv_album)?.setOnClick {
                showCommonDialog(com.lorvelix.bigbang.R.string.dialog_left_open_notification, com.lorvelix.bigbang.R.string.tip_action_open,
                    com.lorvelix.bigbang.R.string.ugc_permission_album_content,
                    {
                    }, {
                        // NEW_TASK plus a package URI built from this app's package name opens its
                        // details page in system settings.
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri: Uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        this.startActivityForResult(
                            intent,
                            REQUEST_CODE_APPLICATION_DETAILS_SETTINGS
                        )
                    })
            }
        }
    } else {
        // Permission is already granted, so only hasPermission runs and onResultSuccess is not
        // called here.
        hasPermission()
    }
}

// 设置状态栏颜色并且设置状态栏字体变色
fun AppCompatActivity.setStatusBar(color: Int) {
    // Below API 23 this does nothing. The assignment replaces all system UI visibility flags, so
    // flags set elsewhere on the decor view are cleared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = color
        if (isLightColor(color)) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = 0
        }
    }
}

fun isLightColor(color: Int): Boolean {
    // Luminance runs from 0 to 1: white gives 1.0 and so dark status bar icons, while black gives
    // 0.0 and the default light icons.
    return ColorUtils.calculateLuminance(color) >= 0.5
}
