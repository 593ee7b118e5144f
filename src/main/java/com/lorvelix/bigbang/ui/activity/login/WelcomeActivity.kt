/*
 * Decides at launch whether to skip straight to the home screen or show a welcome video with an
 * enter button. initViews first drops duplicate launcher instances, then reads the cached account:
 * a non-empty nickname opens the Realm store for that uid and starts HomeActivity. Otherwise a
 * first-enter flag picks which raw video plays, and whether one-login setup runs now or only after
 * the button is tapped. The video plays on a TextureView, with the player created when the surface
 * becomes available and released when the surface is destroyed.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.alphaEnter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.listener.IAnimatorListener
import com.lorvelix.bigbang.ui.manager.OneLoginManager
import com.lorvelix.utils.StatusBarUtils

import kotlinx.android.synthetic.main.layout_activity_guide.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class WelcomeActivity : BaseActivity() {

    /**
     * Created by getPlayer when a surface first becomes available and nulled when the surface is
     * destroyed, so a later surface gets a fresh player.
     */
    var mPlayer: MediaPlayer? = null
    var mTranAnimator: ObjectAnimator? = null
    /**
     * Raw resource id read by getPlayer when it builds the player, so it must be set before the
     * surface appears; it stays 0 on the logged-in path, where no player is set up.
     */
    var mVideoRaw = 0

    val COVER_ANIMATION_DURATION: Long = 1000
    /**
     * Fixed pixel size written to both the video container and the TextureView, whatever the
     * screen size.
     */
    val VIDEO_RAW_WIDTH: Int = 1125
    val VIDEO_RAW_HEIGHT: Int = 2436

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before super.onCreate runs, and any exception is swallowed so creation
        // still continues.
        try {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } catch (e: Exception) {
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        intent.apply {
            // A relaunch that only brings an existing task forward finishes this copy, so the
            // task's current screen shows instead.
            if (flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                finish()
                return
            }
        }

        // A launcher start into a task not rooted here would stack a second welcome screen, so it
        // is closed.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        StatusBarUtils.setTranslucentForImageView(this, null)
        initAnim()

        // Any "event_welcome" event closes this screen, which lets other screens dismiss it.
        EventDispatcher.getInstance().observer("event_welcome", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                finish()
            }
        })

        val accountInfo = CommonCache.getInstance().accountInfo
        // An account without a nickname takes the welcome path, just like having no account.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.nickname)) {
            RealmHelper.getInstance().initRealm(accountInfo.uid)
            startActivity<HomeActivity>()
            finish()
            alphaEnter()
        } else {
            // 判断是否首次进入
            if (CommonCache.getInstance().getBooleanCache("first_enter", true)) {
                CommonCache.getInstance().saveBooleanCache("first_enter", false)
                mVideoRaw = R.raw.video_welcome
                welcome_tv_enter?.apply {
                    // The button slides in after 10 seconds only on the first visit; on the other
                    // branch this method never starts the animator.
                    postDelayed({ mTranAnimator?.start() }, 10000)
                }
            } else {
                mVideoRaw = R.raw.video_one_key
                OneLoginManager.getInstance().initHelper(this)
            }
            initVideoPlayer()
        }

        // The click listener is set on every path that does not return early.
        welcome_tv_enter?.setOnClickListener {
            requestPermission()
        }
    }

    // 请求电话权限
    fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 1, object : PermissionRationalListener {
            override fun onResultSuccess(requestCode: Int) {
                // The button is disabled and dimmed to 40% so repeated taps cannot start one-login
                // twice.
                welcome_tv_enter?.text = getString(R.string.txt_entering)
                welcome_tv_enter?.isEnabled = false
                welcome_tv_enter?.alpha = 0.4f
                OneLoginManager.getInstance().initHelper(this@WelcomeActivity)
            }

            override fun onResultFailed(requestCode: Int, grantResults: IntArray) {
                super.onResultFailed(requestCode, grantResults)
            }

            // If the rationale is refused, the flow falls back to LoginActivity with "sim" set to
            // "0" and closes this screen.
            override fun onRationalFailed(requestCode: Int, results: IntArray) {
                startActivity<LoginActivity>("sim" to "0")
                finish()
            }
        })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_guide
    }

    override fun bind(tag: String?, data: IBaseModel?, list: MutableList<Any>?) {
    }

    private fun getPlayer(): MediaPlayer? {
        if (mPlayer == null) {
            // MediaPlayer.create returns null on failure, and the safe calls below then do
            // nothing.
            mPlayer = MediaPlayer.create(this, mVideoRaw)
            mPlayer?.isLooping = false
            mPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    // Fades the cover out over COVER_ANIMATION_DURATION to reveal the video.
                    findViewById<View>(R.id.welcome_video_cover).animate().alpha(0f).setDuration(COVER_ANIMATION_DURATION).start()
                    mPlayer?.start()
                }
            })
            mPlayer?.setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener {
                override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
                    // The reported width and height are ignored, and the view is pinned to the
                    // fixed size.
                    welcome_player_view?.layoutParams?.width = VIDEO_RAW_WIDTH
                    welcome_player_view?.layoutParams?.height = VIDEO_RAW_HEIGHT
                }
            })
        }
        return mPlayer
    }

    private fun initVideoPlayer() {
        welcome_rl_video?.layoutParams?.width = VIDEO_RAW_WIDTH
        welcome_rl_video?.layoutParams?.height = VIDEO_RAW_HEIGHT
        welcome_player_view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            }

            // The player is stopped and released before returning true, which lets the TextureView
            // release the texture.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                mPlayer?.stop()
                mPlayer?.release()
                mPlayer = null
                return true
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                // Wraps the texture in a Surface so the player renders into this view.
                getPlayer()?.setSurface(Surface(surface))
            }
        }
    }

    private fun initAnim() {
        // Lifts the button 60dp from its rest position over 350 ms, and it is made visible only
        // when the animation starts.
        mTranAnimator = ObjectAnimator.ofFloat(welcome_tv_enter, View.TRANSLATION_Y, 0.0f, -dip(60).toFloat())
                .setDuration(350)
        mTranAnimator?.addListener(object : IAnimatorListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                welcome_tv_enter?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * No presenter backs this screen.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun startActivityAnim() {
        // Both transition animations are zero, so screens switch without animation.
        overridePendingTransition(0, 0)
    }
}
