/*
 * Shows the signed-in account's avatar, id and nickname, and turns taps on its views into profile,
 * settings, message and clipboard actions. onActivityCreated registers this fragment as click
 * listener, loads mAccountInfo from CommonCache and draws it with initInfo. It then listens for
 * event_refresh_account, whose payload replaces mAccountInfo and schedules a redraw. mAccountInfo
 * is the state shared by initInfo, onClick and that callback.
 */
package com.lorvelix.bigbang.ui.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.fragment.BaseFragment
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileAvatarActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileInfoActivity
import com.lorvelix.bigbang.ui.activity.set.SetActivity
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.ToastUtils
import com.growingio.android.sdk.autoburry.VdsAgent

import kotlinx.android.synthetic.main.layout_mine_fragment.*
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment(), View.OnClickListener {

    private var mLoginPresenter: LoginPresenter? = null

    /**
     * Builds the LoginPresenter on the first call and reuses it afterwards. The first call throws
     * TypeCastException if the fragment has no activity. The return is an unchecked cast to the
     * base presenter type.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (null == mLoginPresenter) {
            mLoginPresenter = LoginPresenter(activity ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity"))
        }
        return mLoginPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    var mAccountInfo: AccountInfo? = null

    override fun getLayoutResId(): Int {
        return R.layout.layout_mine_fragment
    }

    override fun onInflated(contentView: View?, savedInstanceState: Bundle?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The synthetic view accessors only work once the layout is inflated. Every view shares
        // this fragment as its listener, and onClick tells the views apart.
        mine_avatar.setOnClickListener(this)
        mine_profile.setOnClickListener(this)
        mine_set.setOnClickListener(this)
        edit_profile.setOnClickListener(this)
        mine_message.setOnClickListener(this)
        layout_id.setOnClickListener(this)
        mine_message.setOnClickListener(this)

        mAccountInfo = CommonCache.getInstance().accountInfo
        initInfo()

        //通知刷新用户信息
        EventDispatcher.getInstance().observer("event_refresh_account", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (null != obj) {
                    // A non-null payload must be an AccountInfo, or this cast throws
                    // ClassCastException. A null payload is ignored and the old account stays.
                    mAccountInfo = obj as AccountInfo
                    // Posting on the avatar view runs initInfo on the UI thread 300 ms later. The
                    // safe call skips the redraw when the view is gone.
                    mine_avatar?.let { it.postDelayed({ initInfo() }, 300L) }
                }
            }
        })
    }

    internal fun initInfo() {
        mine_avatar.loadCImgByDeftBorder(mAccountInfo?.avatar)
        mine_id.text = mAccountInfo?.uid.toString()

        mine_name.text = mAccountInfo?.nickname
    }

    override fun onClick(v: View) {
        // Reports the click to the GrowingIO tracking agent before acting on it.
        VdsAgent.onClick(this, v)
        when (v) {
            mine_avatar ->{
                // Passes nickname, avatar and uid as extras. Any of them may be null when no
                // account is loaded.
                activity?.startActivity<ProfileAvatarActivity>(
                        "title" to mAccountInfo?.nickname,
                        "avatar" to mAccountInfo?.avatar,
                        "id" to mAccountInfo?.uid
                )
            }
            mine_profile ->{
                activity?.startActivity<ProfileActivity>()
            }
            edit_profile ->{
                activity?.startActivity<ProfileInfoActivity>()
            }
            mine_message ->{
                ToastUtils.show("功能暂未开放")
            }
            layout_id ->{
                // Copies the text mine_id currently shows, not the account field, to the system
                // clipboard under the label "Label".
                val clipData = ClipData.newPlainText("Label", mine_id.text)
                (context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip = clipData

                ToastUtils.show(getString(R.string.txt_toast_id), R.mipmap.ic_toast_success)
            }
            mine_set -> activity?.startActivity<SetActivity>()
        }
    }


    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    fun gotoShop(activity: Activity, url: String) {
        // Any exception while starting the VIEW intent is printed and swallowed, for example when
        // no app handles the url, so the caller gets no signal.
        try {
            val viewIntent = Intent()
            viewIntent.action = "android.intent.action.VIEW"
            viewIntent.data = Uri.parse(url)
            activity.startActivity(viewIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks the package manager for the package's info with no flags. NameNotFoundException means
     * the package is absent and gives false; other exceptions propagate.
     */
    fun isPkgInstalled(context: Context, pkgName: String): Boolean {
        var pi: PackageInfo?
        try {
            pi = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            pi = null
            e.printStackTrace()
        }
        return pi != null
    }


}
