/*
 * Landing screen for creating a circle, where a looping intro video plays behind two choices. The
 * plain choice opens SetGroupNameActivity; the located choice first needs location permission and
 * then opens GroupGeoSettingActivity. The TextureView's surface callbacks own the MediaPlayer,
 * creating it when the surface appears and releasing it when the surface goes away. Permission
 * results come back through mRequestListener, which retries the located path on success and shows
 * one of two dialogs on failure. Once either choice is clicked, the screen observes the new-group
 * event and finishes itself when it fires.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.content.DialogInterface
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.extension.rightExit
import com.lorvelix.bigbang.common.location.OnLocationPermissionCallback
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.listener.touch.SimpleClickEffect
import com.lorvelix.bigbang.ui.presenter.CreateGroupPresenter
import com.lorvelix.bigbang.ui.view.ShadowLayout
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.umeng.analytics.MobclickAgent

class CreateGroupActivity: BaseActivity() {

    /**
     * Held only while the texture surface exists; it is null before the first surface and after
     * onSurfaceTextureDestroyed.
     */
    var mPlayer: MediaPlayer? = null
    val TAG: String = "IMLogic#" + this::class.java.simpleName

    //封面隐藏动画的时长
    val COVER_ANIMATION_DURATION:Long = 1000

    /** 自动请求位置权限 */
    private var mAutoRequire = false

    /** 视频原始宽高 */
    val VIDEO_RAW_WIDTH = 750
    val VIDEO_RAW_HEIGHT = 1278

    /**
     * Set only by getPresenter; the located-circle path dereferences it with !!, so getPresenter
     * must have run before a click.
     */
    private var mCreatePresenter: CreateGroupPresenter? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_create_group
    }

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }


    override fun getView(): View {
        return mRootContainer
    }

    override fun initViews() {
        initVideoPlayer()
        findViewById<TextView>(R.id.tv_create_common).setOnTouchListener(mTouchListener)
        findViewById<ShadowLayout>(R.id.layout_create_with_location).setOnTouchListener(mTouchListener)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // Skipped when getPresenter has not yet created the presenter.
        mCreatePresenter?.loadData()

        MobclickAgent.onEvent(this, "event_click_creatroom")
    }

    /**
     * Builds a new presenter on every call and replaces the stored one.
     */
    override fun getPresenter(): CreateGroupPresenter {
        mCreatePresenter = CreateGroupPresenter(this)
        return mCreatePresenter as CreateGroupPresenter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        rightExit()
    }


    /**
     * Lazily creates one looping player from the raw resource. MediaPlayer.create returns null on
     * failure, in which case this returns null and no surface is attached.
     */
    private fun getPlayer():MediaPlayer?{
        if(mPlayer == null){
            mPlayer = MediaPlayer.create(this, R.raw.video_create_group_750)?.apply {
                isLooping = true
                //视频播放器准备完毕回调
                setOnPreparedListener {_ ->
                    run {
                        // Fades the static cover out over COVER_ANIMATION_DURATION (1000 ms) so
                        // the video behind it shows, then starts playback.
                        findViewById<View>(R.id.video_cover).animate().alpha(0.0f).setDuration(COVER_ANIMATION_DURATION).start()
                        mPlayer?.start()
                    }
                }
                // Pins the TextureView to the fixed VIDEO_RAW_WIDTH by VIDEO_RAW_HEIGHT size
                // whatever size the decoder reports, matching the logo area set in
                // initVideoPlayer.
                setOnVideoSizeChangedListener { mediaPlayer, width, height ->
                    run {
                        //视频首次渲染时会回调此处
                        findViewById<TextureView>(R.id.widget_player_view).layoutParams?.width = VIDEO_RAW_WIDTH
                        findViewById<TextureView>(R.id.widget_player_view).layoutParams?.height = VIDEO_RAW_HEIGHT
                    }
                }
            }
        }
        return mPlayer
    }

    private fun initVideoPlayer() {
        // Layout params take pixels, so the area is 750 by 1278 px on every screen density.
        findViewById<RelativeLayout>(R.id.layout_logo_area).layoutParams?.width = VIDEO_RAW_WIDTH
        findViewById<RelativeLayout>(R.id.layout_logo_area).layoutParams?.height = VIDEO_RAW_HEIGHT
        findViewById<TextureView>(R.id.widget_player_view).apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    // Each time a surface appears, the player is fetched or rebuilt, since
                    // onSurfaceTextureDestroyed drops it.
                    getPlayer()?.apply {
                        setSurface(Surface(surface))
                    }
                }


                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    mPlayer?.apply {
                        stop()
                        release()
                    }
                    mPlayer = null
                    // Returning true tells TextureView to release the SurfaceTexture itself.
                    return true
                }
            }
        }
    }


    /**
     * 注册创建圈成功的事件监听
     * 销毁当前页面
     */
    private fun registerNewGroupListener(){
        // Finishes this screen whenever event_new_group is posted.
        EventDispatcher.getInstance().observer(
                "event_new_group",
                this,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        finish()
                    }
                }
        )
    }
    /**
     * Click handler shared by both create options; the view id picks both the path and the
     * analytics event.
     */
    private val mTouchListener = object : OnClickEffectTouchListener(SimpleClickEffect(0.6F,10,150)){
        override fun onTouchClick(view: View?) {
            //根据点击的布局判定创建的圈的类型

            when(view?.id){
                R.id.tv_create_common ->{
                    prepareCreateGroupCommon()
                    MobclickAgent.onEvent(view?.context, "event_click_creatnormalroom")
                }
                R.id.layout_create_with_location ->{
                    prepareCreateGroupWithLocation()
                    MobclickAgent.onEvent(view?.context, "event_click_creatspotroom")
                }
            }
            // Runs after either branch, so the observer is registered again on every click.
            registerNewGroupListener()
        }

    }

    private fun prepareCreateGroupCommon(){
        startSetGroupNameActivity()
    }

    private fun prepareCreateGroupWithLocation(){
        // When permission is granted, this goes straight to the location screen. Otherwise
        // mAutoRequire is set before asking, so a refusal shows the settings dialog rather than
        // the plain tip.
        val checkLocationPermission = mCreatePresenter!!.checkLocationPermission()
        if(checkLocationPermission){
            startSetGroupLocationActivity()
        }else{
            mAutoRequire = true
            //请求位置权限，并在成功之后跳转到定位界面
            mCreatePresenter!!.requestLocationPermission(mRequestListener)
        }

    }

    /**
     * 打开设置群定位的界面
     */
    private fun startSetGroupLocationActivity(){
        val intent = Intent(this, GroupGeoSettingActivity::class.java)
        startActivity(intent)
    }

    private fun startSetGroupNameActivity(){
        val intent = Intent(this, SetGroupNameActivity::class.java)
        intent.putExtra("group_type", 1)
        startActivity(intent)
    }

    private val mRequestListener = object :OnLocationPermissionCallback {
        override fun onSuccess() {
            // Re-enters the check instead of opening the screen directly, so the permission is
            // read again before navigating.
            prepareCreateGroupWithLocation()
        }

        override fun onFailed(isRational: Boolean) {
            // mAutoRequire picks the dialog: when set, the settings dialog whose right button asks
            // again; otherwise a tip with only an OK button.
            if(mAutoRequire){
                showAuthRequireDialog(resources.getString(R.string.tip_require_location_permission))
            }else{
                showTipsDialog(resources.getString(R.string.tip_location_permission_failed))
            }
        }
    }

    private fun showTipsDialog(tips: String){
        val builder = CommonFragmentDialog.Builder()
        builder.apply {
            setContent(tips)
                    .setRightButton(R.string.txt_ok, null)
            build().show(this@CreateGroupActivity)
        }
    }

    /**
     * The right button runs mAuthRequestListener, which requests permission again through
     * startAuth with the same callback. Refusal and retry can therefore repeat until permission is
     * granted or the left button is chosen.
     */
    private fun showAuthRequireDialog(tips: String){
        val builder = CommonFragmentDialog.Builder()
        builder.apply {
            setTitleRes(R.string.txt_start_location_service)
                    .setLeftButton(R.string.txt_not_yet, null)
                    .setRightButton(R.string.txt_setting, mAuthRequestListener)
                    .setContent(tips)
                    .setLabelRightColor(resources.getColor(R.color.c_FC8224))
            build().show(this@CreateGroupActivity)
        }
    }

    /**
     * 开始申请权限；
     */
    private fun startAuth(){
        mCreatePresenter?.requestLocationPermission(mRequestListener)
    }

    private var mAuthRequestListener = DialogInterface.OnClickListener { _, _ ->
        startAuth()
    }
}
