/*
 * Runs the location-permission and location-request flow for one BaseActivity through a
 * BasePoiSearchPresenter. On construction it requests a location when permission is held and none
 * is cached, or prompts at most once per day. It also listens for "event_get_location", whose Int
 * payload picks the prompt. A grant leads to requestLocation, success posts
 * "event_refresh_location", failure shows a toast, and a non-rational refusal opens the app
 * settings page.
 */
package com.lorvelix.bigbang.utils

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.baidu.location.BDLocation
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.common.location.OnLocationPermissionCallback
import com.lorvelix.bigbang.common.location.OnLocationResultListener
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.presenter.BasePoiSearchPresenter
import com.lorvelix.common.dialog.CommonFragmentDialog

class LocationUtil(activity: BaseActivity?) {
    /**
     * Set only when the constructor receives a non-null activity; otherwise it stays
     * uninitialized, and calling init or turnAppDetailIntent then throws.
     */
    private lateinit var activity: BaseActivity
    private var mLocationPresenter: BasePoiSearchPresenter? = null

    /**
     * A grant starts a location request, a refusal with isRational false opens the settings page,
     * and a rational refusal does nothing further.
     */
    private val mPermissionListener = object : OnLocationPermissionCallback {
        override fun onSuccess() {
            mLocationPresenter?.requestLocation(mLocationListener)
        }

        override fun onFailed(isRational: Boolean) {
            if (!isRational) {
                turnAppDetailIntent()
            }
        }

    }

    private val mLocationListener = object : OnLocationResultListener {
        override fun onLocationFailed(code: Int, reason: String) {
            ToastUtils.show(this@LocationUtil.activity?.getString(R.string.txt_toast_location))
        }

        override fun onLocationSucceed(location: BDLocation?) {
            // The BDLocation argument is not used; success only broadcasts the event with an empty
            // payload.
            EventDispatcher.getInstance().postEvent("event_refresh_location", "")
        }

    }

    init {
        if (activity != null) {
            this.activity = activity
            init()
        }
    }

    fun init() {
        mLocationPresenter = BasePoiSearchPresenter(activity)
        // Events only take effect while the activity has window focus, so ones posted while
        // another window covers it are dropped; the payload must be an Int or the cast throws.
        EventDispatcher.getInstance().observer("event_get_location", activity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if (activity.hasWindowFocus()) {
                            val integer = obj as Int
                            checkPermission(integer)
                        }
                    }
                })
        if (LocationService.getInstance().checkLocationPermission(activity)) {
            if (LocationService.getInstance().lastLocation == null) {
                mLocationPresenter?.requestLocation(mLocationListener)
            }
        } else {
            // A stored 0 means no prompt has been recorded. After prompting, the next-day time
            // from DateUtils is saved, so constructing this again before then shows no prompt.
            val saveTime: Long = CommonCache.getInstance().getLongCache("next_day_time")
            if (saveTime == 0L || System.currentTimeMillis() > saveTime) {
                checkPermission(1)
                //缓存明天的时间
                CommonCache.getInstance().saveLongCache("next_day_time", DateUtils.getNextDay())
            }
        }
    }

    // locationType picks the prompt shown when location permission is missing
    private fun checkPermission(locationType: Int) {
        // Nothing happens once a last location exists. When the presenter's
        // checkLocationPermission returns true, permission is requested directly. Otherwise
        // locationType 1 shows a one-button dialog, 2 a titled dialog with a decline button, 4 a
        // dialog with range text, and 3 or any other value requests directly.
        if (LocationService.getInstance().lastLocation == null) {
            mLocationPresenter?.let { presenter ->
                if (presenter.checkLocationPermission()) {
                    presenter.requestLocationPermission(mPermissionListener)
                } else when (locationType) {
                    1 -> {
                        showAuthRequireDialog()
                    }
                    2 -> {
                        showAuthRequireDialogRetry()
                    }
                    3 -> {
                        mLocationPresenter?.requestLocationPermission(mPermissionListener)
                    }
                    4 -> {
                        showAuthRequireDialogRange()
                    }
                    else -> {
                        mLocationPresenter?.requestLocationPermission(mPermissionListener)
                    }
                }
            }
        }
    }

    private fun showAuthRequireDialog() {
        // Each dialog's confirm button goes back through requestLocationPermission, so the outcome
        // still lands in mPermissionListener.
        val builder = CommonFragmentDialog.Builder().setRightButton(R.string.txt_ok, DialogInterface.OnClickListener { di, i ->
            mLocationPresenter?.requestLocationPermission(mPermissionListener)
        }).setContent(activity?.getString(R.string.tip_require_location_retry)).build()
        builder.show(activity)
    }

    private fun showAuthRequireDialogRetry() {
        val builder = CommonFragmentDialog.Builder().setTitleRes(R.string.txt_start_location_service)
                .setLeftButton(R.string.txt_not_yet, null)
                .setRightButton(R.string.txt_setting
                ) { dialog, which ->
                    mLocationPresenter?.requestLocationPermission(mPermissionListener)
                }.setContent(activity?.getString(R.string.tip_require_location_nearby)).build()
        builder.show(activity)
    }

    private fun showAuthRequireDialogRange() {
        val builder = CommonFragmentDialog.Builder()
                .setLeftButton(R.string.txt_not_yet, null)
                .setRightButton(R.string.txt_setting
                ) { dialog, which ->
                    mLocationPresenter?.requestLocationPermission(mPermissionListener)
                }.setContent(activity?.getString(R.string.tip_require_location_range)).build()
        builder.show(activity)
    }

    /**
     * 跳转APP 详情页  改变权限
     */
    fun turnAppDetailIntent() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package:" URI names this app, so the settings screen opens the details page for it.
        intent.data = Uri.parse("package:" + activity?.packageName)
        activity?.startActivity(intent)
    }


}
