/*
 * Shows a fixed about screen: the base activity inflates activity_about_us into its root
 * container, initViews fills in the version label, and every onStart calls UpdateUtils.update.
 * There is no presenter, so bind has nothing to handle.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.view.ViewGroup
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.appupdate.UpdateUtils

class AboutUsActivity : BaseTitleActivity() {
    override fun getTitleText(): String {
        return ""
    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        return null
    }

    override fun bind(msgCode: String?, data: IBaseModel?, listData: MutableList<Any?>?) {
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initViews() {
        initListener()
        initData()
    }

    private fun initData() {
        val tv = findViewById<TextView>(R.id.version_tv)
        // The version text is written here as a literal. Nothing reads it from the build.
        tv?.text = "Version  1.0.24"
    }


    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible again, not only on creation, so the
        // update call repeats on every return to this activity.
        UpdateUtils.update(this)
    }

    private fun initListener() {

    }
}
