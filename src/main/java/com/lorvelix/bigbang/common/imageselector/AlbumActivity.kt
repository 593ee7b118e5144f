/*
 * Presents a local media picker that is opened with an AlbumModel parcel under the key mData. In
 * camera mode it starts a photo capture right away and handles the result in onActivityResult.
 * Otherwise it shows a four-column media grid and a folder list that slides in from the left.
 * initViews builds both adapters and the bottom bar, then onAttachedToWindow starts a background
 * scan whose callbacks refill the adapters on the UI thread. Results leave through EventDispatcher
 * under the model's image event, or go to CaptureImageActivity when cropping is requested.
 */
package com.lorvelix.bigbang.common.imageselector

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.imageselector.adapter.ImageAdapter
import com.lorvelix.bigbang.common.imageselector.adapter.ImageFolderAdapter
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageFolderInfo
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.imageselector.util.ImageUtil
import com.lorvelix.bigbang.common.itemdecoration.GridItemDecoration
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.model.SimpleBrowseInfo
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.pool.JobManager
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.activity_album_layout.*

/**
 * 相册列表
 */
class AlbumActivity : BaseActivity() {

    // Stays null until getMLoadingDialog first needs it; the send button shows it and sendImage
    // hides it.
    private var mLoadingDialog: LoadingDialog? = null

    private fun getMLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_album_layout
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }

    override fun getPresenter(): Nothing? {
        return null
    }

    override fun bind(event: String?, data: IBaseModel?, listData: MutableList<out Any>?) {

    }

    override fun initViews() {
        // The cast assumes the launching intent carries an AlbumModel under mData; every later
        // branch reads its mode flags from this field.
        mAlbumModel = intent.getParcelableExtra<Parcelable>("mData") as AlbumModel
        if (mAlbumModel.isCamera()) {
            //跳到相机
            mCameraPath = ImageUtil.doTakePhoto(this)
        } else {
            mFolders = ArrayList()
            mImageFolderAdapter = ImageFolderAdapter(mFolders)
            RecyclerViewUtil.init(this, album_recycler_view_folder, mImageFolderAdapter)
            mImages = ArrayList()
            // 0..40 is inclusive, so the grid starts with 41 placeholder entries until the scan
            // results replace them.
            for (i in 0..40) {
                mImages.add(ImageInfo("normal"))
            }
            mImageAdapter = ImageAdapter(this, mAlbumModel.getMaxCount(), mImages)
            RecyclerViewUtil.initGrid(this, album_recycler_view, mImageAdapter, 4)
            album_recycler_view?.addItemDecoration(GridItemDecoration(2f, 4))
            album_recycler_view_folder?.visibility = View.VISIBLE
            // hideFolder posts its work, so it runs after initViews returns, by which time
            // initListener below has replaced the 200f default in mScreenWidth with the real
            // screen width.
            hideFolder()
            initListener()
            album_fl_send?.isEnabled = false
            // The isSend, isLoad and isDefine checks run in that order and each one overwrites
            // mSendText, so when several flags are set the last true one decides the label;
            // substring(0, 2) shows the first two characters of the template as the idle label
            // without a count.
            if (mAlbumModel.isSend()) {
                album_bottom_layout?.visibility = View.VISIBLE
                mSendText = getString(R.string.txt_image_send_count)
                album_tv_send?.text = mSendText.substring(0, 2)
                album_tv_original.visibility = View.VISIBLE
            }
            if (mAlbumModel.isLoad()) {
                album_bottom_layout?.visibility = View.VISIBLE
                mSendText = getString(R.string.txt_image_load_count)
                album_tv_send?.text = mSendText.substring(0, 2)
            }
            if (mAlbumModel.isDefine()) {
                album_bottom_layout?.visibility = View.VISIBLE
                mSendText = getString(R.string.txt_image_defile_count)
                album_tv_send?.text = mSendText.substring(0, 2)
            }
            // The original-size toggle is shown in send mode, or on its own when isOriginal is
            // set.
            if (mAlbumModel.isOriginal()){
                album_tv_original.visibility=View.VISIBLE
            }
        }
    }

    lateinit var mImageAdapter: ImageAdapter
    lateinit var mFolders: MutableList<ImageFolderInfo>
    private lateinit var mImages: MutableList<ImageInfo>
    // Distance in pixels by which the folder list is slid off screen to the left; it is 200f only
    // until initListener reads the screen width.
    private var mScreenWidth = 200f
    lateinit var mImageFolderAdapter: ImageFolderAdapter
    lateinit var mSendText: String
    lateinit var mAlbumModel: AlbumModel
    // Path returned by ImageUtil.doTakePhoto in camera mode; onActivityResult acts on it only when
    // it is non-null.
    var mCameraPath: String? = null


    private fun initListener() {
        album_title_layout?.leftText()?.setOnTouchListener(mTouchListener)
        album_title_layout?.centerText()?.setOnTouchListener(mTouchListener)
        album_title_layout?.rightText()?.setOnTouchListener(mTouchListener)
        album_tv_original?.setOnTouchListener(mTouchListener)
        album_fl_send?.setOnTouchListener(mTouchListener)
        album_tv_preview?.setOnTouchListener(mTouchListener)
        mScreenWidth = 1f * SystemTool.getScreenWidth(this)
        mImageFolderAdapter.setItemListener(object : ItemClickViewListener {
            override fun onItemClick(position: Int) {
                super.onItemClick(position)
                // mPosition is stored before closeFolder so that the closing animation can title
                // the bar with this folder's name.
                mPosition = position
                mImageAdapter.refreshData(mFolders[position].images)
                closeFolder()
            }

        })
        mImageAdapter.setItemListener(object : ItemClickViewListener {
            override fun onItemClick(position: Int, pos: Any?) {
                super.onItemClick(position, pos)
                // With a max count above one the grid is multi-select and this only refreshes the
                // send button. For example, 3 selected gives an enabled button at full opacity
                // with String.format(mSendText, 3), while 0 selected disables it, dims it to 0.4
                // and restores the two-character label.
                if (mAlbumModel.getMaxCount() > 1) {
                    val size = mImageAdapter.getSelectData().size
                    if (size > 0) {
                        album_fl_send?.isEnabled = true
                        album_tv_send?.alpha = 1f
                        album_tv_send?.text = String.format(mSendText, size)
                    } else {
                        album_fl_send?.isEnabled = false
                        album_tv_send?.alpha = 0.4f
                        album_tv_send?.text = mSendText.substring(0, 2)
                    }
                } else {
                    // In single-select mode pos is the clicked ImageInfo, and the screen finishes
                    // after handing it on in either branch.
                    val imageInfo = pos as ImageInfo
                    if (mAlbumModel.isCrop()) {
                        // Reuses the activity's own launching intent, so its existing extras, such
                        // as mData, go to CaptureImageActivity along with path_pic.
                        if (intent == null) {
                            intent = Intent(this@AlbumActivity, CaptureImageActivity::class.java)
                        } else {
                            intent.setClass(this@AlbumActivity, CaptureImageActivity::class.java)
                        }
                        intent.putExtra("path_pic", imageInfo.path)
                        startActivity(intent)
                    } else {
                        // The item passes through ImageUtil.checkData before it is posted under
                        // the model's image event, as sendImage and the preview path also do.
                        ImageUtil.checkData(imageInfo)
                        EventDispatcher.getInstance().postEvent(mAlbumModel.getImageEvent(), pos)
                    }
                    finish()
                }
            }

        })
    }

    // One listener is shared by the title texts, the send button, the original toggle and the
    // preview button, and it dispatches on the view id.
    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.tv_title_center -> openFolder()
                R.id.tv_title_left -> finish()
                R.id.album_fl_send -> {
                    // showDelay is called just before sendImage, which runs synchronously and
                    // hides the dialog and finishes in the same pass.
                    getMLoadingDialog()?.showDelay()
                    sendImage()
                }
                R.id.album_tv_original -> {
                    // The view's isSelected flag is the only store of the original-size choice,
                    // and sendImage reads it from there.
                    if (album_tv_original.isSelected) {
                        album_tv_original.isSelected = false
                        album_tv_original.drawLeft(R.mipmap.ic_select_normal)
                    } else {
                        album_tv_original.isSelected = true
                        album_tv_original.drawLeft(R.mipmap.ic_select_done)
                    }
                }
                R.id.album_tv_preview -> {
                    // Each selected item is mapped to a SimpleBrowseInfo: image becomes type 1,
                    // gif type 2, and video type 3 with a thumbnail built by OssMediaHelper. Any
                    // other type keeps the SimpleBrowseInfo defaults but is still added.
                    val list = ArrayList<IBrowseInfo>()
                    mImageAdapter.getSelectData().forEach {
                        ImageUtil.checkData(it)
                        val bi = SimpleBrowseInfo()
                        when (it.type) {
                            "image" -> {
                                bi.mType = 1
                                bi.mThumbnailUrl = it.path
                            }
                            "gif" -> {
                                bi.mType = 2
                                bi.mThumbnailUrl = it.path
                            }
                            "video" -> {
                                bi.mType = 3
                                bi.mThumbnailUrl = OssMediaHelper.generateVideoMsgContent(it)
                            }
                        }
                        bi.mExtraInfo = MsgExtraModel(it)
                        list.add(bi)
                    }
                    // With nothing selected, no browser is opened.
                    if (list.size > 0) {
                        BrowseManager.getInstance().setBrowseList(list).start(this@AlbumActivity)
                    }
                }
            }
        }
    }
    // Index into mFolders of the folder currently shown in the grid; closeFolder reads it for the
    // title.
    var mPosition: Int = 0

    // The callback body is wrapped in runOnUiThread because the scan is started from a JobManager
    // job in onAttachedToWindow. After the folder adapter refresh it reads mFolders[0], so it
    // expects that list to hold at least one folder at this point.
    private fun scanImageAndVideo() {
        ImageUtil.scanImageAndVideo(this, object : ImageUtil.ImageCallback {
            override fun onSuccess(folders: MutableList<ImageFolderInfo>) {
                runOnUiThread {
                    if (folders != null) {
                        mImageFolderAdapter.refreshData(folders)
                        mImageAdapter.refreshData(mFolders[0].images)
                        findViewById<TextView>(R.id.tv_title_center)?.text = mFolders[0].name
                    }
                }

            }
        })
    }

    // Follows the same flow as scanImageAndVideo and is used when the model does not ask for
    // videos.
    private fun scanImage() {
        ImageUtil.scanImage(this, object : ImageUtil.ImageCallback {
            override fun onSuccess(folders: MutableList<ImageFolderInfo>) {
                runOnUiThread {
                    if (folders != null) {
                        mImageFolderAdapter.refreshData(folders)
                        mImageAdapter.refreshData(mFolders[0].images)
                        findViewById<TextView>(R.id.tv_title_center)?.text = mFolders[0].name
                    }
                }

            }
        })
    }

    // Merges videos into the folder list. For example, with folders [All(10), Camera(5)] and 3
    // videos, All grows to 13 items sorted newest first by time, and a new all-video folder is
    // inserted at index 1, giving [All, Videos, Camera]. With no folders, the video folder becomes
    // the only one. The grid then shows the video folder, while mPosition is left unchanged.
    fun scanVideo() {
        ImageUtil.scanVideo(this, object : ImageUtil.VideoCallback {
            override fun onSuccess(videos: MutableList<ImageInfo>) {
                runOnUiThread {
                    if (videos.size > 0) {
                        val folder = ImageFolderInfo(getString(R.string.txt_all_video), videos)
                        if (mFolders.size > 0) {
                            val folder0 = mFolders[0]
                            folder0.images.addAll(videos)
                            if (folder0.images.size > 1) {
                                folder0.images.sortByDescending { it.time }
                            }
                            mFolders.add(1, folder)
                        } else {
                            mFolders.add(folder)
                        }
                        mImageFolderAdapter.notifyDataSetChanged()
                        mImageAdapter.refreshData(folder.images)
                    }
                }
            }

        })
    }

    private fun hideFolder() {
        // The list starts fully off screen to the left and gone, which is the state openFolder
        // checks for.
        album_recycler_view_folder?.post {
            album_recycler_view_folder?.translationX = -mScreenWidth
            album_recycler_view_folder?.visibility = View.GONE
        }
    }

    fun openFolder() {
        // The GONE check stops a second open while the list is showing, and since visibility flips
        // to VISIBLE when the animation starts, a repeated tap during the 200 ms slide is ignored
        // as well.
        if (album_recycler_view_folder?.visibility == View.GONE) {
            ObjectAnimator.ofFloat(album_recycler_view_folder, View.TRANSLATION_X, -mScreenWidth, 0f)
                    .setDuration(200)
                    .apply {
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator?) {
                                super.onAnimationStart(animation)
                                album_recycler_view_folder?.visibility = View.VISIBLE
                                album_title_layout?.leftText()?.visibility = View.GONE
                                album_title_layout?.centerText()?.text = getString(R.string.txt_album_pic)
                            }

                        })
                    }.start()
        }
    }

    fun closeFolder() {
        // Mirrors openFolder, except that the list stays VISIBLE until the slide ends; only then
        // is the left text restored and the title set from mFolders[mPosition].
        if (album_recycler_view_folder?.visibility == View.VISIBLE) {
            ObjectAnimator.ofFloat(album_recycler_view_folder, View.TRANSLATION_X, 0f, -mScreenWidth)
                    .setDuration(200)
                    .apply {
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                album_recycler_view_folder?.visibility = View.GONE
                                album_title_layout?.leftText()?.visibility = View.VISIBLE
                                album_title_layout?.centerText()?.text = mFolders[mPosition].name
                            }
                        })
                    }.start()
        }
    }


    // Each selected item is passed to checkData together with the original-size toggle state
    // before the whole list is posted as one event; the loading dialog is hidden and the screen
    // closed right after.
    fun sendImage() {
        val data = mImageAdapter.getSelectData()
        for (imageInfo in data) {
            ImageUtil.checkData(imageInfo, album_tv_original?.isSelected)
        }
        EventDispatcher.getInstance().postEvent(mAlbumModel.getImageEvent(), data)
        getMLoadingDialog()?.hide()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001 with RESULT_OK is handled; the crop branch reuses the launching
        // intent, as the single-select click does.
        if (resultCode == Activity.RESULT_OK && 1001 == requestCode) {
            if (mCameraPath != null) {
                if (mAlbumModel.isCrop()) {
                    if (intent == null) {
                        intent = Intent(this@AlbumActivity, CaptureImageActivity::class.java)
                    } else {
                        intent.setClass(this@AlbumActivity, CaptureImageActivity::class.java)
                    }
                    intent.putExtra("path_pic", mCameraPath)
                    startActivity(intent)
                } else {
                    EventDispatcher.getInstance().postEvent(mAlbumModel.getImageEvent(), mCameraPath)
                }
            }
        }
        // finish runs for every result, including a cancelled capture, so camera mode never shows
        // the grid.
        finish()
    }

    // Relies on mAlbumModel having been set in initViews. The scan runs as a JobManager job and is
    // skipped in camera mode, where the adapters were never created.
    override fun onAttachedToWindow() {
        if (!mAlbumModel.isCamera()) {
            JobManager.getInstance().submitRunnable {
                if (mAlbumModel.isVideo()) {
                    scanImageAndVideo()
                } else {
                    scanImage()
                }
            }
        }
    }
}
