/*
 * Wraps one view for a screen part, either inflated from onCreateLayoutId() or the given ViewGroup
 * itself, and builds it inside the constructor. Because of that, subclass overrides run before
 * subclass fields are initialised. Once the view is attached to a window, the presenter from
 * getControPresenter() is created and attached, and setViews() runs. Lifecycle ON_RESUME,
 * ON_PAUSE, ON_STOP and ON_DESTROY are forwarded to open hooks once this object is added to a
 * Lifecycle as an observer.
 */
package com.lorvelix.bigbang.ui.controller

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.log.CommonLogger

abstract class BaseViewController : LifecycleObserver, View.OnAttachStateChangeListener, IBaseView<IBaseModel> {
    /**
     * Stays null unless getControPresenter() is overridden, and it is reassigned on every window
     * attach.
     */
    var presenter: IPresenter<IBaseView<IBaseModel>>? = null
    // Kotlin callers read these two as getRv() and getContext() too
    @get:JvmName("rv")
    lateinit var rv: View
    fun getRv() = rv
    @get:JvmName("context")
    var context: Context? = null
    fun getContext() = context
    var viewGroup: ViewGroup? = null

    constructor(activity: Activity) {
        context = activity
        init()
    }

    constructor(viewGroup: ViewGroup) {
        this.viewGroup = viewGroup
        context = viewGroup.getContext()
        init()
    }

    private fun initPresenter() {
        presenter = getControPresenter()
        presenter?.attachView(this)
    }

    private fun init() {
        val layoutId = onCreateLayoutId()
        // With no layout there is no attach listener, so the attach path runs here at once.
        if (layoutId == null || layoutId == -1) {
            // Without a layout the given ViewGroup itself serves as the root view
            rv = viewGroup as ViewGroup
            onViewAttachedToWindow(getView())
        } else {
            // Inflating with attachToRoot false gives the view the parent's layout params without
            // adding it, and it is added explicitly below.
            rv = LayoutInflater.from(context).inflate(layoutId!!, viewGroup, false)
            // Every attach, including a reattach, calls initPresenter() and setViews() again.
            rv.addOnAttachStateChangeListener(this)
            setLayoutParams()
            if (viewGroup != null) {
                // A ViewGroup that already has children is left unchanged, and returning here also
                // skips the context update below.
                if (viewGroup!!.getChildCount() > 0) {
                    return
                }
                viewGroup!!.addView(rv)
            }
        }
        // Context is replaced with the root view's own context.
        context = rv.getContext()
    }

    abstract fun onCreateLayoutId(): Int?

    open fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeLife() {
        onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroyLife() {
        onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStopLife() {
        onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseLife() {
        onPause()
    }

    open fun onResume() {
        CommonLogger.d("BaseViewController ======onResume======")
    }

    open fun onDestroy() {
        CommonLogger.d("BaseViewController ======onDestroy======")
    }

    open fun onStop() {
        CommonLogger.d("BaseViewController ======onStop======")
    }

    open fun onPause() {
        CommonLogger.d("BaseViewController ======onPause======")
    }

    override fun onViewDetachedFromWindow(v: View) {}

    override fun onViewAttachedToWindow(v: View) {
        initPresenter()
        setViews()
    }

    abstract fun setViews()

    /**
     * Default does nothing, and subclasses override it to fill views from a model.
     */
    override fun bind(tag: String?, model: IBaseModel?, list: MutableList<Any>?) {

    }

    open fun setLayoutParams() {}

    override fun getView(): View {
        return rv
    }
}
