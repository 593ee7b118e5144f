/*
 * Embeds a React Native view in this controller's layout and starts it with a bundle of room, user
 * and device values read from the IM manager and the common cache. setViews must run before
 * attachToApplication, because attachToApplication hands the view created there to the event
 * dispatcher. attachToApplication also keeps the activity and registers this controller as its
 * lifecycle observer, so the resume, pause and destroy callbacks below pass that activity to the
 * React instance manager. A fade view can cover the React view, and each time it is shown or
 * hidden the view's isCanPass flag is switched with it.
 */
package com.lorvelix.bigbang.ui.controller.interact

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.third.rn.MyReactView
import com.lorvelix.bigbang.third.rn.RNEventDispatcher
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.log.CommonLogger
import org.jetbrains.anko.dip

class RNBlankController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    /**
     * Created in setViews and null before then.
     */
    var mReactRootView: MyReactView? = null
    /**
     * Set by attachToApplication; it stays null until then, and each onHost call below receives
     * it.
     */
    var activity:FragmentActivity ?=null
    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_controller_rn_blank
    }

    override fun setViews() {
        mReactRootView = MyReactView(context!!)
        mReactRootView?.setBackgroundColor(Color.TRANSPARENT)
        // The React view goes into the layout_react container, and its transparent background lets
        // what lies behind it show through.
        rv?.findViewById<FrameLayout>(R.id.layout_react)!!.addView(mReactRootView)
    }

    fun attachToApplication(activity: FragmentActivity, isPreview:Boolean){
        RNEventDispatcher.getInstance().attachApplication(mReactRootView, activity, initBundle(), isPreview)
        this.activity=activity
        // This registration is what ties onResume, onPause and onDestroy below to the activity's
        // lifecycle.
        activity.lifecycle.addObserver(this)
        rv?.let {
            // Only the non-preview case moves the React container down, by setting its top margin
            // to 125 dp; preview keeps the margin from the layout.
            if (!isPreview) {
                val layoutParams = it.findViewById<FrameLayout>(R.id.layout_react).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = it.context.dip(125)
            }
        }
    }


    private fun initBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("group_id", SimpleIMManager.getInst().roomHandler.groupLiveInfo?.group_id)
        bundle.putString("uid", SimpleIMManager.getInst().myUid)
        bundle.putString("creater_id", SimpleIMManager.getInst().roomHandler.groupInfo?.uid)
        // When mineInfo is null the role is sent as "1"; otherwise it is the role value as a
        // string.
        val value = if (SimpleIMManager.getInst().roomHandler.mineInfo == null) "1" else SimpleIMManager.getInst().roomHandler.mineInfo.role.toString()
        bundle.putString("role", value)
        bundle.putStringArrayList("voice_uids", SimpleIMManager.getInst().roomHandler.groupLiveInfo?.speakers)
        bundle.putString("token", CommonCache.getInstance().deviceInfo?.serverToken)
        bundle.putString("device_id", CommonCache.getInstance().deviceInfo?.deviceID)
        bundle.putInt("is_debug", 0)
        // the server token is left out of the logged copy
        val logBundle = Bundle(bundle)
        logBundle.remove("token")
        CommonLogger.d("initBundle=====" + logBundle.toString())
        return bundle
    }

    override fun onResume() {
        super.onResume()
        mReactRootView?.reactInstanceManager?.onHostResume(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The React application is unmounted from the view first, and then the instance manager is
        // told the host is being destroyed.
        mReactRootView?.unmountReactApplication()
        mReactRootView?.reactInstanceManager?.onHostDestroy(activity)
    }
    override fun onPause() {
        super.onPause()
        mReactRootView?.reactInstanceManager?.onHostPause(activity)
    }

    fun showOrHideFadeView(show: Boolean) {
        if (show) {
            // While the fade view is shown isCanPass is false; the hide branch sets it back to
            // true.
            mReactRootView?.isCanPass = false
            ObjectAnimator.ofFloat(rv?.findViewById<View>(R.id.fade_view), View.ALPHA, 0f, 1f).setDuration(300).start()
            // the visible fade view swallows all touches
            rv?.findViewById<View>(R.id.fade_view)!!.setOnTouchListener { v, event -> true }
        } else {
            mReactRootView?.isCanPass = true
            ObjectAnimator.ofFloat(rv?.findViewById<View>(R.id.fade_view), View.ALPHA, 1f, 0f).setDuration(300).start()
            rv?.findViewById<View>(R.id.fade_view)!!.setOnTouchListener(null)
        }
    }

    /**
     * Hides the fade view at once with no animation and removes its touch blocker, but leaves
     * isCanPass as it is.
     */
    fun resetFadeView(){
        rv?.findViewById<View>(R.id.fade_view)!!.alpha=0f
        rv?.findViewById<View>(R.id.fade_view)!!.setOnTouchListener(null)
    }

}
