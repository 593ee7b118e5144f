/*
 * Offers an update from the cached configuration: the configured version code is compared with the
 * installed package's code, and a newer one hands its download url to whatever app handles
 * ACTION_VIEW.
 */
package com.lorvelix.bigbang.common.appupdate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.log.CommonLogger

object UpdateUtils {

    /**
     * Compares the configured newest version with the installed one; a newer version with a
     * download url opens that url. Nothing happens while no app_version was configured.
     */
    @JvmStatic
    fun update(context: Context) {
        val model = CommonCache.getInstance().configModel?.res_info?.app_version ?: return
        val installed = try {
            // getLongVersionCode gives the full code on every API level; a lookup failure is
            // logged and ends the check.
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: Exception) {
            CommonLogger.e("UpdateUtils", e.toString())
            return
        }
        // Example: configured 12 against installed 11 with a url opens it; 11 against 11, or a
        // missing url, does nothing.
        if (model.version_code > installed && !TextUtils.isEmpty(model.download_url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.download_url))
            // NEW_TASK lets a context that is not an activity, such as the application, start the
            // viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
