/*
 * Forwards actions from an image browser. Loading an original image starts a Glide download and
 * registers a progress listener with DownloadManager under the same path. Save, delete and report
 * hand the item to BrowseManager's actionListener.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.bumptech.glide.Glide
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.network.box.OnProgressUpdateListener
import com.lorvelix.network.box.Task
import com.lorvelix.network.box.oss.download.DownloadManager

class BrowsePresenter(val mActivity: Activity) : BasePresenter(mActivity) {

    fun loadOriginImage(path: String, listener: OnProgressUpdateListener<Task>) {
        // The download is submitted without waiting for the result, and progress reaches the
        // caller only through the listener keyed by path.
        Glide.with(mActivity).downloadOnly().load(path).submit()
        // 注册回调
        DownloadManager.getInstance().addListener(path, listener)
    }

    /***
     * 保存Item
     */
    fun saveItem(browseInfo: IBrowseInfo?) {
        // A null item, or no actionListener set, makes the call do nothing. The same holds for
        // delete and report.
        if (browseInfo == null) {
            return
        }
        BrowseManager.getInstance().actionListener?.onSave(browseInfo)
    }

    /***
     * 删除Item
     */
    fun deleteItem(browseInfo: IBrowseInfo?, isRemoteDelete: Boolean) {
        if (browseInfo == null) {
            return
        }
        BrowseManager.getInstance().actionListener?.onDelete(browseInfo, isRemoteDelete)
    }

    /***
     * 举报Item
     */
    fun reportItem(browseInfo: IBrowseInfo?) {
        if (browseInfo == null) {
            return
        }
        BrowseManager.getInstance().actionListener?.onReport(mActivity, browseInfo)
    }
}
