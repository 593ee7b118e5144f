/*
 * Builds the long-press menus for chat messages and carries out their copy, report and
 * save-to-gallery actions. Copy and report run here, while delete is handed back to the caller's
 * listener. Saving first looks for a Glide disk-cache copy of the URL. If there is none, it posts
 * a storage-permission event and, once permission is granted, downloads the file through Glide.
 * The file is then copied into DCIM/Camera and the media system is notified. Subclasses override
 * getSessionType to choose between the sender report and the group report.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener
import com.lorvelix.bigbang.common.permission.PermissionWrapHandler
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.ui.controller.SimpleAMenuController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.ActionDialog.DialogActionListener
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.listener.IMsgActionHandler
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.FileUtils

import java.io.File
import java.io.FileNotFoundException

import org.jetbrains.anko.runOnUiThread

open class SimpleMsgAMenuController(private val mContext: Context) : IMsgActionHandler {
    private val TAG = "IMLogic#" + javaClass.simpleName
    /**
     * Shared with subclasses and used only for the peer menu; the own-message menu builds an
     * ActionDialog directly.
     */
    protected val mActionMenuController = SimpleAMenuController(mContext)
    /**
     * Choices are dispatched on the CommonDialogInfo type, not the position. Delete (type 1)
     * therefore reaches the listener at position 1 for text messages and at position 0 for others.
     */
    override fun showMenuSendByMe(msgModel: SimpleMsgModel?, listener: DialogActionListener?) {
        val list = ArrayList<CommonDialogInfo>()
        //文字消息显示 复制
        if (msgModel?.type == 0) {
            val copy = CommonDialogInfo(0, mContext.resources?.getString(R.string.txt_copy))
            list.add(copy)
        }
        val delete = CommonDialogInfo(1, mContext.resources?.getString(R.string.txt_remove))
        list.add(delete)
        val actionDialog = ActionDialog(mContext, list, object : DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                if (data is CommonDialogInfo) {
                    when (data.type) {
                        0 -> copyItem(msgModel?.content)
                        // Nothing is deleted here; the caller's listener gets the raw position and
                        // item and decides what to do.
                        1 -> if (listener != null) {
                            listener.onDialogActionBack(position, data)
                        }
                    }
                }
            }
        })
        actionDialog.show()
    }

    /**
     * For text messages the menu comes from a string array that starts with a copy entry. Text
     * menus are then 0 copy, 1 delete, 2 report, and other menus are 0 delete, 1 report.
     */
    override fun showMenuSendByPeer(msgModel: SimpleMsgModel?, listener: DialogActionListener?) {
        var otherItems = mContext.resources?.getStringArray(R.array.operate_menu_other)
        if (msgModel?.type == 0) {
            otherItems = mContext.resources?.getStringArray(R.array.operate_menu_other_text)
        }
        mActionMenuController.showActionMenu(otherItems, object : DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                if (msgModel?.type == 0) {
                    when (position) {
                        //复制
                        0 -> copyItem(msgModel?.content)
                        // The listener sees the delete action as 0, as on non-text messages.
                        1 -> listener?.onDialogActionBack(0, data)
                        //举报
                        2 -> reportMsg(mContext, msgModel)
                    }
                } else {
                    // For non-text messages, position 0 goes to the listener unchanged and
                    // position 1 opens the report dialog.
                    when (position) {
                        0 -> listener?.onDialogActionBack(position, data)
                        //举报
                        1 -> reportMsg(mContext, msgModel)
                    }
                }
            }

        })
    }

    /**
     * 显示举报窗口
     */
    protected fun showReportDialog(context: Context, reportType: Int?, resContent: String?,
                                   resContentType: Int?, reportUid: String?, groupInfoModel: GroupInfoModel?, resId: String?) {
        val model = ReportNewModel(reportType)
        // The content type only overwrites the model's default when a value is given.
        if (null != resContentType) {
            model.report_content_type = resContentType
        }
        model.report_content = resContent
        model.res_id = resId
        model.report_uid = reportUid
        // When a group is given, the reported uid becomes the group id, replacing reportUid.
        if (null != groupInfoModel) {
            model.groupModel = groupInfoModel
            model.report_uid = groupInfoModel.group_id
        }
        // Only report type 400 is passed to the dialog constructor; every other type uses the
        // no-type constructor.
        if (reportType != null && reportType == 400) {
            ReportNewDialog(context, reportType).setReport(model).show()
        } else {
            ReportNewDialog(context).setReport(model).show()
        }

    }

    /**
     * Only message types 1 (image or gif) and 2 (video) are saved; a null model or any other type
     * does nothing.
     */
    override fun saveMsg(msgModel: SimpleMsgModel?) {
        msgModel?.let {
            val msgType = msgModel.type
            when (msgType) {
                1 -> {
                    val imgUrl = msgModel.content
                    //是否为gif
                    val imageType = if (imgUrl.lastIndexOf(".gif") > 0) 2 else 1
                    saveImage(msgModel.content, imageType)
                }
                2 -> {
                    saveVideo(msgModel.content)
                }
            }
        }
    }

    /**
     * 保存图片，gif
     *
     * @param imageUrl
     * @param resourceType     Gif 和 Image
     */
    fun saveImage(imageUrl: String?, resourceType: Int) {
        saveResource(imageUrl, resourceType)
    }

    /**
     * The resource type is 1 for image, 2 for gif and 3 for video. A null URL does nothing. A
     * cached file with any other type is neither saved nor downloaded.
     */
    private fun saveResource(resourceUrl: String?, resourceType: Int) {
        if (resourceUrl != null) {
            val cacheFile = ImageUtil.getGlideCacheFile(mContext, resourceUrl)
            //本地已缓存
            if (cacheFile != null && cacheFile.exists()) {
                if (resourceType == 2 || resourceType == 1) {
                    saveImageToGallery(cacheFile, FileUtils.getFileExtension(resourceUrl))
                } else if (resourceType == 3) {
                    saveVideoToGallery(cacheFile, FileUtils.getFileExtension(resourceUrl))
                }
                //本地无缓存，下载保存
            } else {
                checkAndDownload(resourceUrl, resourceType)

            }
        }
    }

    /**
     * 保存视频
     *
     * @param videoUrl
     */
    fun saveVideo(videoUrl: String?) {
        saveResource(videoUrl, 3)
    }

    /**
     * 下载保存
     *
     * @param fileUrl
     * @param resourceType
     */
    private fun checkAndDownload(fileUrl: String, resourceType: Int) {
        //先检查是否有存储权限
        EventDispatcher.getInstance().postEvent(
                "event_check_permission",
                PermissionWrapHandler(arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        object : PermissionResultListener {
                            // The permission request is settled by whatever handles
                            // "event_check_permission". Types 1 and 2 both go through
                            // downloadImage, and any other type is ignored.
                            override fun onResultSuccess(requestCode: Int) {
                                CommonLogger.i(TAG, "check storage permission onResultSuccess")
                                when (resourceType) {
                                    1 -> downloadImage(fileUrl)
                                    2 -> downloadImage(fileUrl)
                                    3 -> downloadVideo(fileUrl)
                                }
                            }

                            // If permission is refused, only a toast is shown and nothing is
                            // downloaded.
                            override fun onResultFailed(requestCode: Int, results: IntArray?) {
                                ToastUtils.show(R.string.txt_sdcard_permission_failed)
                            }
                        }
                ))
    }

    /**
     * 下载图片
     *
     * @param imageUrl
     */
    fun downloadImage(imageUrl: String) {

        // Returning true from both callbacks marks the result as handled, so Glide does not pass
        // it on to a Target.
        downloadFile(imageUrl, object : RequestListener<File> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                ToastUtils.show(R.string.txt_download_failed)
                return true
            }

            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // The extension is taken from the original URL, not from the downloaded file.
                saveImageToGallery(resource, FileUtils.getFileExtension(imageUrl))
                return true
            }
        })
    }

    /**
     * 下载视频
     *
     * @param videoUrl
     */
    fun downloadVideo(videoUrl: String) {
        downloadFile(videoUrl, object : RequestListener<File> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                ToastUtils.show(R.string.txt_download_failed)
                return true
            }

            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                saveVideoToGallery(resource, FileUtils.getFileExtension(videoUrl))
                return true
            }
        })

    }

    fun saveFileToGallery(file: File?, extension: String?, isImage: Boolean) {
        // The file name is the current time in milliseconds followed by the extension as given;
        // for example, 1234 and ".png" give "1234.png".
        val name = System.currentTimeMillis().toString() + extension
        val folder: String
        try {
            val root = Environment.getExternalStorageDirectory()
            // This holds the full destination path, file name included, under DCIM/Camera on
            // external storage.
            folder = root.path + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + name
            FileUtils.copyFile(file?.absolutePath, folder) //复制文件到相册目录
            // Images are also inserted into MediaStore from the source path. Videos are scanned as
            // video/mp4, but only if the scanner reports connected at that moment.
            if (isImage) {
                MediaStore.Images.Media.insertImage(mContext.contentResolver, file?.absolutePath, name, null) //插入媒体库
            } else {
                val scanner = MediaScannerConnection(mContext, null)
                scanner.connect()
                if (scanner.isConnected) {
                    scanner.scanFile(file?.absolutePath, "video/mp4")
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        }
        mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$folder"))) //更新相册
        // This method can be reached from Glide download callbacks, so the toast is posted to the
        // UI thread.
        mContext.runOnUiThread {
            ToastUtils.show(R.string.txt_save_to_gallery, R.mipmap.ic_ok_small)
        }
    }

    fun saveImageToGallery(file: File?, extension: String?) {
        saveFileToGallery(file, extension, true)
    }

    fun saveVideoToGallery(file: File?, extension: String?) {
        saveFileToGallery(file, extension, false)
    }

    fun downloadFile(path: String?, listener: RequestListener<File>) {
        // The download is started without waiting; its result arrives only through the listener.
        Glide.with(mContext)
                .downloadOnly()
                .load(path)
                .addListener(listener)
                .submit()
    }

    override fun deleteRemoteMsg(msgId: String?) {
        // No callback is passed, so the outcome of the delete is not observed here.
        SimpleIMManager.getInst().deleteMsg(msgId, null)
    }

    override fun reportMsg(context: Context, msgModel: SimpleMsgModel?) {
        // The resource id joins the ids with underscores. With toId 5, senderId "u1" and id 9,
        // session 1 gives "5_u1_9" and session 2 gives "5_9". Any other session type shows no
        // dialog.
        val sessionType = getSessionType()
        if (sessionType == 1) {
            showReportDialog(context, 300, msgModel?.content, msgModel?.type, msgModel?.senderId, null, msgModel?.toId.toString() + "_" + msgModel?.senderId + "_" + msgModel?.id)
        } else if (sessionType == 2) {
            showReportDialog(context, 400, msgModel?.content, msgModel?.type, null, SimpleIMManager.getInst().roomHandler.groupInfo, msgModel?.toId.toString() + "_" + msgModel?.id)
        }
    }

    fun copyItem(resourceStr: String?) {
        // Null or empty text returns without touching the clipboard.
        if (TextUtils.isEmpty(resourceStr)) {
            return
        }
        try {
            val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cmb.primaryClip = ClipData.newPlainText("Label", resourceStr)
            mContext.runOnUiThread { ToastUtils.show(R.string.txt_copy_success, R.mipmap.ic_toast_success) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun getSessionType(): Int {
        // The default is 1, the sender report; subclasses override this to pick the group report.
        return 1
    }

}
