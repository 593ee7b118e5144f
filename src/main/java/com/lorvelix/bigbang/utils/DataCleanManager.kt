package com.lorvelix.bigbang.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * The app's cache: the internal and the external cache folders.
 */
object DataCleanManager {

    interface CallBack {
        fun onClearSuccess()
    }

    /**
     * Size of both cache folders, formatted as by getFormatSize.
     */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        return getFormatSize(getFolderSize(context.cacheDir) + getFolderSize(context.externalCacheDir))
    }

    /**
     * Empties both cache folders (the folders stay) on a background thread; callBack then runs on
     * that thread.
     */
    @JvmStatic
    fun clearAllCache(context: Context, callBack: CallBack?) {
        val dirs = listOf(context.cacheDir, context.externalCacheDir)
        Thread {
            dirs.forEach { dir -> dir?.listFiles()?.forEach { it.deleteRecursively() } }
            callBack?.onClearSuccess()
        }.start()
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        return file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    /**
     * Bytes as KB, MB, GB or TB with two decimals; under 1 KB gives "0KB".
     */
    private fun getFormatSize(size: Long): String {
        var value = size / 1024.0
        if (value < 1) return "0KB"
        for (unit in arrayOf("KB", "MB", "GB")) {
            if (value < 1024) return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + unit
            value /= 1024
        }
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
