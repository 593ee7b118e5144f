/*
 * Opens the album picker once the hosting screen has been granted storage read and write
 * permissions. Each picker entry point goes through getImagePermission, which asks for both
 * permissions and passes the outcome to a PermissionResultListener. On success that listener
 * starts AlbumActivity with an AlbumModel under "mData". A refusal or a null context starts
 * nothing.
 */
package com.lorvelix.bigbang.utils

import android.Manifest
import android.content.Context

import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener
import com.lorvelix.bigbang.common.imageselector.AlbumActivity
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel

import org.jetbrains.anko.startActivity

object ImageSelectorUtil {

    /**
     * Builds a fresh AlbumModel with cropping on and video off, and forwards type and radius as
     * extras; radius stays null unless the caller gives one.
     */
    fun getImageWithCrop(context: Context?, type: Int = 1, radius: Float? = null) {
        getImagePermission(context, object : PermissionResultListener {
            override fun onResultSuccess(requestCode: Int) {
                context?.startActivity<AlbumActivity>("mData" to AlbumModel().setCrop(true).setVideo(false), "type" to type, "radius" to radius)
            }

            override fun onResultFailed(requestCode: Int, results: IntArray) {

            }
        })
    }

    fun openCamera(context: Context?) {

    }

    fun openCameraWithCrop(context: Context?) {

    }

    /**
     * The caller's AlbumModel goes to the picker as given, so any count or crop settings must
     * already be set on it.
     */
    fun getImageWithCount(context: Context?, albumModel: AlbumModel) {
        getImagePermission(context, object : PermissionResultListener {
            override fun onResultSuccess(requestCode: Int) {
                context?.startActivity<AlbumActivity>("mData" to albumModel)
            }

            override fun onResultFailed(requestCode: Int, results: IntArray) {

            }
        })

    }

    fun getImagePermission(context: Context?, permission: PermissionResultListener) {
        // A null context skips the request entirely, so neither callback fires; a non-null context
        // must be a BaseActivity or the cast throws.
        context?.let {
            val basePermission = it as BaseActivity
            // Both storage permissions go out in one request with request code 1, and that code is
            // what the listener receives back.
            basePermission.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1, object : PermissionRationalListener {
                override fun onResultSuccess(requestCode: Int) {
                    permission.onResultSuccess(requestCode)
                }

                override fun onRationalFailed(requestCode: Int, results: IntArray) {
                    permission.onResultFailed(requestCode, results)
                }
            })
        }
    }

    fun getCarmaPermission(context: Context?, permission: PermissionResultListener) {
      //没申请独立的CarmaPermission
    }

}
