/*
 * Lets the user pick an avatar for the intro flow, either from bundled boy or girl images chosen
 * by the "gender" extra, or from a cropped image picked from storage, and shows the current choice
 * in a round preview. initViews fills the avatar list before building the three-column grid
 * adapter, subscribes to "event_image" for cropped results, and asks for storage permissions 250
 * ms later. The chosen image is kept as a string in mSelectAvatar. The right title button hands it
 * back as "mData" with RESULT_OK, while the left one closes without a result.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.common.extension.loadImageNoCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.AvatarResAdapter
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AvatarModel
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.bigbang.utils.ToastUtils

class AvatarActivity : BaseActivity(), ItemClickViewListener {

    /**
     * Uri string of the current choice, drawn in the preview. It comes from the "avatar" extra, a
     * tapped resource, or the "event_image" event, and stays null until one of these sets it.
     */
    private var mSelectAvatar: String? = null
    /**
     * Grid data: index 0 is an empty model whose tap opens the crop picker, and resource avatars
     * follow from index 1.
     */
    private lateinit var mAllAvatar: MutableList<AvatarModel>
    lateinit var mAvatarAdapter: AvatarResAdapter
    override fun onItemClick(position: Int) {
        super<ItemClickViewListener>.onItemClick(position)
    }

    override fun onItemClick(flag: Int, model: Any?, params: View?) {
        super<ItemClickViewListener>.onItemClick(flag, model, params)
    }

    override fun onItemLongClick(position: Int, data: Any?, values: View?) {
        super<ItemClickViewListener>.onItemLongClick(position, data, values)
    }

    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }

    override fun getContentLayoutId() = R.layout.layout_activity_intro_avatar

    override fun initViews() {
        mSelectAvatar = intent?.getStringExtra("avatar")
        mSelectAvatar?.run {
            val ivAvatar = findViewById<RoundImageView>(R.id.intro_iv_avatar)
            ivAvatar?.loadImageNoCache(this)
        }
        // Must run before the adapter is built, since mAllAvatar is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        getAvatarRes()
        mAvatarAdapter = AvatarResAdapter(mAllAvatar, this)
        RecyclerViewUtil.initGrid(this, findViewById(R.id.intro_recycler_view), mAvatarAdapter, 3)
        val titleView = findViewById<CustomTitleView>(R.id.title_layout)
        titleView?.leftText()?.setOnTouchListener(mTouchListener)
        findViewById<CustomTitleView>(R.id.title_layout)?.rightText()?.setOnTouchListener(mTouchListener)
        // A cropped image arrives as a String on "event_image". It replaces the preview and marks
        // grid item 0 as selected.
        EventDispatcher.getInstance().observer("event_image", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (obj != null && obj is String) {
                    mSelectAvatar = obj
                    findViewById<RoundImageView>(R.id.intro_iv_avatar)?.loadImageNoCache(mSelectAvatar)
                    mAvatarAdapter.updateSelect(0)
                }
            }
        })
        // Posting with a 250 ms delay asks for permissions after the view is laid out rather than
        // during initViews.
        findViewById<RecyclerView>(R.id.intro_recycler_view)?.postDelayed(object : Runnable {
            override fun run() {
                requestPermission()
            }
        }, 250)
    }

    fun requestPermission() {
        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1, object : PermissionRationalListener {
            override fun onResultSuccess(requestCode: Int) {
            }

            // Refusal ends the screen, so the crop path is never used without storage access.
            override fun onRationalFailed(requestCode: Int, results: IntArray) {
                ToastUtils.show(R.string.tip_permission_failed)
                finish()
            }
        })
    }


    private fun getAvatarRes() {
        mAllAvatar = ArrayList()
        mAllAvatar.add(AvatarModel())
        val gender = intent?.getStringExtra("gender")
        // For "1" or "2" the list is 1 + n items from one set. For any other value the sets are
        // interleaved: with n girl entries, position 2k+1 is boy k and 2k+2 is girl k, giving 1 +
        // 2n items.
        if (gender == "1") {
            // The full-size and half-size arrays are read by the same index, so each full image is
            // paired with the half image at its position.
            for (i in AnimationUtil.AVATAR_BOY.indices) {
                mAllAvatar.add(AvatarModel(AnimationUtil.AVATAR_BOY[i], AnimationUtil.AVATAR_BOY_HALF[i]))
            }
        } else if (gender == "2") {
            for (i in AnimationUtil.AVATAR_GIRL.indices) {
                mAllAvatar.add(AvatarModel(AnimationUtil.AVATAR_GIRL[i], AnimationUtil.AVATAR_GIRL_HALF[i]))
            }
        } else {
            for (i in AnimationUtil.AVATAR_GIRL.indices) {
                val avatarModelb = AvatarModel(AnimationUtil.AVATAR_BOY[i], AnimationUtil.AVATAR_BOY_HALF[i])
                mAllAvatar.add(avatarModelb)

                mAllAvatar.add(AvatarModel(AnimationUtil.AVATAR_GIRL[i], AnimationUtil.AVATAR_GIRL_HALF[i]))
            }
        }
    }


    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.tv_title_left -> finish()
                // Returns mSelectAvatar even when nothing was picked, in which case the "mData"
                // extra is null.
                R.id.tv_title_right -> {
                    val intent = Intent()
                    intent.putExtra("mData", mSelectAvatar)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        // Position 0 opens the picker, and its result comes back later through the "event_image"
        // observer. Any other position looks its resource up in mAllAvatar by that same index.
        if (data != null) {
            if (position == 0) {
                ImageSelectorUtil.getImageWithCrop(this)
            } else {
                mSelectAvatar = getResourcesUri(mAllAvatar[position].avatar_res)
                findViewById<RoundImageView>(R.id.intro_iv_avatar)?.loadImageNoCache(mSelectAvatar)
            }
        }
    }

    private fun getResourcesUri(id: Int): String {
        val resources = resources
        val uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(id) +
                "/" + resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id)
        return uriPath
    }

    override fun bind(params: String?, data: IBaseModel?, moreData: MutableList<Any>?) {
    }

    override fun getPresenter() = null
}
