/*
 * Turns a local file path into an object-storage key for one of several upload categories and
 * passes both to one shared OssManager, along with the caller's UploadCallBack. Each public method
 * fixes a catalog number and calls generateUploadKey. It then delegates to uploadFile, or to
 * compressAndUpload when a positive quality is given. Chat, UGC, avatar and panel keys embed the
 * login uid, which is read from CommonCache at call time.
 */
package com.lorvelix.bigbang.common.upload

import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.network.box.oss.OssManager
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.utils.DigestUtils
import com.lorvelix.utils.FileUtils
import com.lorvelix.utils.SystemTool
import java.io.File

class UpLoadManager private constructor() {
    private val ossManager = OssManager()

    fun uploadCommonFile(path: String, callback: UploadCallBack) {
        ossManager.uploadFile(generateUploadKey(1, "", path), path, callback)
    }

    fun uploadSingleChatFile(quality: Int?, path: String, toJid: String, callback: UploadCallBack) {
        when {
            // Compression needs a non-null quality above zero; null, 0 or -5 all take the plain
            // uploadFile branch with the same chat key.
            quality != null && quality > 0 -> ossManager.compressAndUpload(quality, generateUploadKey(2, toJid, path), path, callback)
            else -> ossManager.uploadFile(generateUploadKey(2, toJid, path), path, callback)
        }
    }

    fun uploadGroupChatFile(path: String, gid: String, callback: UploadCallBack) {
        ossManager.uploadFile(generateUploadKey(3, gid, path), path, callback)
    }

    fun uploadGroupChatFile(quality: Int?, path: String, gid: String, callback: UploadCallBack) {
        when {
            quality != null && quality > 0 -> ossManager.compressAndUpload(quality, generateUploadKey(3, gid, path), path, callback)
            else -> ossManager.uploadFile(generateUploadKey(3, gid, path), path, callback)
        }
    }

    fun uploadUgcFile(path: String, callback: UploadCallBack) {
        ossManager.uploadFile(generateUploadKey(4, "", path), path, callback)
    }

    fun uploadAvatar(path: String, callback: UploadCallBack) {
        ossManager.uploadFile(generateUploadKey(5, "", path), path, callback)
    }

    fun uploadCreateImg(path: String, callback: UploadCallBack) {
        ossManager.uploadFile(generateUploadKey(6, "", path), path, callback)
    }

    /**
     * Unlike the one-argument overload, which passes an empty id, this one puts id into the panels
     * key as its own path segment.
     */
    fun uploadCreateImg(quality: Int?, id: String, path: String, callback: UploadCallBack) {
        when {
            quality != null && quality > 0 -> ossManager.compressAndUpload(quality, generateUploadKey(6, id, path), path, callback)
            else -> ossManager.uploadFile(generateUploadKey(6, id, path), path, callback)
        }
    }

    /**
     * @param catalog
     * 1 公共文件 2 单聊文件 3 群聊文件 4 ugc 5 头像 6 面板
     * @param id
     * 目录分级
     */
    private fun generateUploadKey(catalog: Int, id: String, filePath: String): String {
        val ext = FileUtils.getFileExtension(filePath)
        // The file path plus the current millisecond seeds the name, so uploading the same file
        // twice yields different keys unless both calls land in the same millisecond.
        var key = filePath + System.currentTimeMillis()
        try {
            // If hashing throws, the error is swallowed and the raw path-plus-time string stays as
            // the key, directory separators included.
            key = DigestUtils.md5String(key)
        } catch (ignore: Exception) {
        }

        key += ext
        // Catalog 1 and any unlisted number, such as 0 or 7, both land under common/.
        return when (catalog) {
            1 -> {
                "common/$key"
            }
            // Example: a chat upload to toJid X builds chat/<yyyy-MM>/<uid>/X/<key>; if loginInfo
            // is null, concatenation inserts the text null as the uid segment.
            2 -> {
                "chat/${getDate()}" + File.separator + CommonCache.getInstance().loginInfo?.uid + File.separator + id + File.separator + key
            }
            3 -> {
                "groupchat/${getDate()}" + File.separator + id + File.separator + key
            }
            4 -> {
                "ugc/" + CommonCache.getInstance().loginInfo?.uid + File.separator + key
            }
            5 -> {
                "avatar/" + CommonCache.getInstance().loginInfo?.uid + File.separator + key
            }
            6 -> {
                "panels/" + CommonCache.getInstance().loginInfo?.uid + File.separator + id + File.separator + key
            }
            else -> {
                "common/$key"
            }
        }
    }

    private fun getDate(): String {
        return SystemTool.getDataTime("yyyy-MM")
    }

    /**
     * JVM class initialization runs this once, the first time the holder is touched, giving a
     * single UpLoadManager.
     */
    private object SingletonHolder {
        val holder = UpLoadManager()
    }

    companion object {
        /**
         * Java callers get a static instance() getter from the JvmName and a static getInstance();
         * both return the same object.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance = SingletonHolder.holder
        @JvmStatic fun getInstance() = instance
        const val TAG = "UpLoadManager"
    }
}
