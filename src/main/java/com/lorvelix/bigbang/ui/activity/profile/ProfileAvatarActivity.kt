/*
 * Shows a full-screen image with a title and an ID line under a black status bar, reading the
 * title, image URL and ID from the launching intent's "title", "avatar" and "id" extras in
 * initViews. Tapping the left title text closes the screen, and tapping the ID line copies the ID
 * to the clipboard and shows a success toast. No presenter is supplied and bind ignores its data,
 * so the screen sends no requests of its own.
 */
package com.lorvelix.bigbang.ui.activity.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.View
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.loadCenterImage
import com.lorvelix.bigbang.common.extension.setOnClick
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.StatusBarUtils
import kotlinx.android.synthetic.main.layout_activity_profile_avatar.*

class ProfileAvatarActivity : BaseActivity() {

    private var mTitle: String? = null
    private var mImageUrl: String? = null
    private var mID: String? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_profile_avatar
    }

    override fun initViews() {
        StatusBarUtils.setColor(this, Color.BLACK)
        StatusBarUtils.setStatusMode(this, false)
        mTitle = intent?.getStringExtra("title")
        mImageUrl = intent?.getStringExtra("avatar")
        mID = intent?.getStringExtra("id")
        txt_title?.setTextColor(Color.WHITE)
        txt_title?.text = mTitle
        // A missing "id" extra is shown as "ID:null", because the string template prints a null
        // value as the word null.
        profile_tv_copy?.text = "ID:$mID"
        photo_view?.loadCenterImage(mImageUrl)
        profile_title_view?.leftText()?.setOnClick {
            finish()
        }
        profile_tv_copy?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                val clipboard: ClipboardManager? = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Label" is only the clip's description; the copied text is mID alone, without
                // the "ID:" prefix shown on screen.
                val clip = ClipData.newPlainText("Label", mID)
                clipboard?.setPrimaryClip(clip)
                ToastUtils.show(getString(R.string.txt_toast_id), R.mipmap.ic_toast_success)
            }
        })
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }


    override fun bind(key: String?, data: IBaseModel?, listData: List<Any>?) {

    }

}
