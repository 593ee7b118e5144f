/*
 * Reads JPEG, PNG and GIF images and MP4 videos from the external MediaStore, groups the images
 * into folders by parent directory, starts the camera to capture a photo into an app file, and
 * fills in missing size details for a chosen item. scanImageAndVideo nests scanVideo's callback
 * around scanImage, then merges the videos into the first folder and inserts a separate video
 * folder after it. scanImage turns cursor rows into ImageInfo objects and hands them to
 * splitImageFolder, which uses getFolderName and getFolder to find or create one folder per
 * directory name. Every scan runs on the calling thread and reports through a callback interface
 * rather than a return value.
 */
package com.lorvelix.bigbang.common.imageselector.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.imageselector.model.ImageFolderInfo
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.FileUtils

import java.io.File

object ImageUtil {

    /**
     * Directory for camera output. doTakePhoto creates it when missing and writes CAMERA_FILE
     * inside it.
     */
    private val FILE_PATH = FileUtils.getAppRootPath("BigBang") + "capture"
    /**
     * Must equal the authority of a FileProvider the app declares. Otherwise getUriForFile throws,
     * and doTakePhoto shows the camera toast.
     */
    private val PROVIDER_AUTHORITY = "com.lorvelix.bigbang.fileprovider"
    /**
     * A fixed file name, so each capture overwrites the previous one.
     */
    private val CAMERA_FILE = "camera_img"

    /**
     * Videos are scanned first, then images. The callback fires only if both scans reach
     * onSuccess. A video scan that gets a null cursor never calls it.
     */
    fun scanImageAndVideo(context: Context, callback: ImageCallback) {
        ImageUtil.scanVideo(context, object : VideoCallback {
            override fun onSuccess(videos: MutableList<ImageInfo>) {
                ImageUtil.scanImage(context, object : ImageCallback {
                    override fun onSuccess(folders: MutableList<ImageFolderInfo>) {
                        if (!videos.isEmpty()) {
                            val videoFolderInfo = ImageFolderInfo(context.resources.getString(R.string.txt_all_video), videos)
                            if (folders.size > 0) {
                                // splitImageFolder always puts the all-images folder at index 0.
                                // Videos are mixed into it and re-sorted by time, so a video with
                                // time 300 lands ahead of an image with time 200.
                                val imagesFolder = folders.get(0)
                                imagesFolder.images.addAll(videos)
                                // Newest first
                                imagesFolder.images.sortWith(Comparator { o1, o2 ->
                                    o2.time.compareTo(o1.time)
                                })
                                // The video-only folder sits at index 1, directly after the
                                // all-items folder and before the per-directory folders.
                                folders.add(1, videoFolderInfo)
                            } else {
                                folders.add(videoFolderInfo)
                            }
                        }
                        callback.onSuccess(folders)
                    }
                })
            }
        })
    }

    /**
     * Only the three MIME types below are queried, newest DATE_ADDED first. That order carries
     * into every folder splitImageFolder builds.
     */
    fun scanImage(context: Context, callback: ImageCallback) {
        var cursor: Cursor? = null
        val images = ArrayList<ImageInfo>()
        try {
            val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media._ID)
            // Each of the three placeholders is bound by position to one entry of selectionArgs.
            val selection = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
            val selectionArgs = arrayOf("image/jpeg", "image/png", "image/gif")
            val sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc"
            cursor = context.contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Rows with a null DATA path are skipped entirely.
                    val mPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) ?: continue
                    val mName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                    val mWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                    val mHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                    val mTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))

                    // Only paths ending in all-lowercase or all-uppercase "gif" get the "gif"
                    // type. Other files use the constructor without a type.
                    if (mPath.endsWith("gif") || mPath.endsWith("GIF")) {
                        images.add(ImageInfo("gif", mPath, mName, mWidth, mHeight, mTime))
                    } else {
                        images.add(ImageInfo(mPath, mName, mWidth, mHeight, mTime))
                    }
                }
                cursor.close()
            }
            callback.onSuccess(splitImageFolder(context, images))
        } catch (e: Exception) {
            CommonLogger.d("Album error = $e")
            // A failed query or row read still delivers the images collected before the failure,
            // grouped the same way.
            callback.onSuccess(splitImageFolder(context, images))
        } finally {
            cursor?.close()
        }
    }

    /**
     * Only video/mp4 rows are read, ordered by DATE_MODIFIED. scanImageAndVideo later re-sorts by
     * the DATE_ADDED value stored as time.
     */
    fun scanVideo(context: Context, callback: ImageUtil.VideoCallback) {
        var cursor: Cursor? = null
        var imageInfo: ImageInfo? = null
        val videos = ArrayList<ImageInfo>()
        try {
            val queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_ADDED)
            val selection = MediaStore.Video.Media.MIME_TYPE + "=?"
            val selectionArgs = arrayOf("video/mp4")
            val sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc"
            cursor = context.contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                    val mPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    // Converts milliseconds to whole seconds by integer division. For example,
                    // 125400 ms gives 125.
                    val mDuration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000L
                    val mSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))
                    val mName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                    val mTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))

                    // Width and height start at 0 here. checkData later reads the real values from
                    // the file's metadata.
                    imageInfo = ImageInfo("video", mPath, mName, 0, 0, mDuration, mSize, "", mTime)
                    videos.add(imageInfo)
                }
                cursor.close()
                // Only reached with a non-null cursor. On an exception the videos read so far
                // are delivered below.
                callback.onSuccess(videos)
            }
        } catch (e: Exception) {
            callback.onSuccess(videos)
        } finally {
            cursor?.close()
        }
    }

    /**
     * The first entry is always the all-images folder built from the whole list. After it comes
     * one folder per distinct directory name, in order of first appearance. For /a/x.jpg,
     * /b/y.jpg, /a/z.jpg this gives [all(3), a(x, z), b(y)]. Paths whose directory name comes out
     * empty appear only in the all-images folder.
     */
    private fun splitImageFolder(context: Context, images: List<ImageInfo>?) : MutableList<ImageFolderInfo> {
        var mFolderAll: ImageFolderInfo
        var mFolderInfo: ImageFolderInfo? = null
        val mFolders = ArrayList<ImageFolderInfo>()
        mFolderAll = ImageFolderInfo(context.resources.getString(R.string.txt_all_image), images)
        mFolders.add(mFolderAll)
        if (images != null && !images.isEmpty()) {
            var i = 0
            val size = images.size
            while (i < size) {
                val path = images[i].path
                val name = getFolderName(path)
                if (!TextUtils.isEmpty(name)) {
                    mFolderInfo = getFolder(name, mFolders)
                    mFolderInfo!!.addImage(images[i])
                }
                i++
            }
        }
        return mFolders
    }

    // Name of the directory that contains the file
    private fun getFolderName(path: String): String {
        var name = ""

        if (!TextUtils.isEmpty(path)) {
            // Trailing empty pieces are dropped before the second-to-last piece is taken. For
            // example, "/storage/DCIM/Camera/a.jpg" splits to ["", "storage", "DCIM", "Camera",
            // "a.jpg"] and yields "Camera". A path with no separator gives "".
            val strings = path.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strings.size >= 2) {
                name = strings[strings.size - 2]
            }
        }
        return name
    }

    /**
     * Searches the folders linearly by name and appends a new folder when none matches. Existing
     * folders therefore keep their insertion order, and each name maps to one folder.
     */
    private fun getFolder(name: String, folders: ArrayList<ImageFolderInfo>): ImageFolderInfo {
        var mFolder: ImageFolderInfo? = null
        if (!folders.isEmpty()) {
            val size = folders.size
            var i = 0
            while (i < size) {
                val folder = folders[i]
                if (name == folder.name) {
                    mFolder = folder
                    break
                }
                i++
            }
        }
        if (mFolder == null) {
            mFolder = ImageFolderInfo(name)
            folders.add(mFolder)
        }
        return mFolder
    }

    /**
     * Returns the file path the camera app will write to, for the caller to read once the result
     * with request code 1001 arrives. Returns null when external storage is not mounted or any
     * step throws.
     */
    fun doTakePhoto(activity: Activity) : String? {
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            ToastUtils.show(R.string.txt_toast_sd)
            return null
        }
        try {
            val mPath = File(FILE_PATH)
            if (!mPath.exists()) {
                mPath.mkdirs()
            }
            val mFile = File(FILE_PATH, CAMERA_FILE)
            val mIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, mFile)
                // Assigning flags replaces any existing ones. The write grant is then added on top
                // of the read grant.
                mIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(mFile)
            }
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(mIntent, 1001)
            // Built from the same two parts as mFile, so it names the exact file handed to the
            // camera.
            return FILE_PATH + File.separator + CAMERA_FILE
        } catch (e: Exception) {
            ToastUtils.show(R.string.txt_toast_camera)
        }
        return null
    }

    /**
     * Fills width and height only when either is 0, and size only when it is not positive. Once
     * those are filled, repeated calls change only the original flag.
     */
    fun checkData(data: ImageInfo, original: Boolean? = false) {
        try {
            if (data.width == 0 || data.height == 0) {
                if (data.type == "video") {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(data.videoPath)
                    // A missing metadata value makes toInt throw. The catch then also skips the
                    // size and original steps.
                    val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                    val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                    val degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    // Rotated videos report swapped dimensions
                    if (degrees == "90" || degrees == "270") {
                        // For example, a 1920x1080 video with rotation 90 is stored as width 1080
                        // and height 1920.
                        data.width = height
                        data.height = width
                    } else {
                        data.width = width
                        data.height = height
                    }
                    retriever.release()
                } else {
                    var options = BitmapFactory.Options()
                    // Decodes only the image header without allocating pixels. For a file that
                    // cannot be decoded, the out fields are -1.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(data.path, options)
                    data.width = options.outWidth
                    data.height = options.outHeight
                }
            }
            if (data.size <= 0L) {
                if (data.type == "video") {
                    data.size = File(data.videoPath).length()
                } else {
                    data.size = File(data.path).length()
                }
            }
            // The value of original is applied to images on every call, so the last call (the
            // send) decides it even after a preview has filled the size.
            if (data.type != "video") {
                // A null original leaves the stored flag unchanged, while the default false clears
                // it.
                original?.let {
                    data.original = original
                }
            }

        } catch (e: Exception) {
            // On any failure the item keeps whatever values were set before the exception.
            CommonLogger.exception(e)
        }
    }

    interface ImageCallback {
        fun onSuccess(folders: MutableList<ImageFolderInfo>)
    }

    interface VideoCallback {
        fun onSuccess(videos: MutableList<ImageInfo>)
    }

}
