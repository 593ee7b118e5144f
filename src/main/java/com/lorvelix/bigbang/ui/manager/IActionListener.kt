package com.lorvelix.bigbang.ui.manager

import android.content.Context
import com.lorvelix.bigbang.ui.listener.IBrowseInfo

/**
 * 基本动作接口
 */
interface IActionListener {
    /**
     * 删除
     */
    fun onDelete(browseInfo: IBrowseInfo, isRemoteDelete: Boolean)

    /**
     * 保存
     */
    fun onSave(browseInfo: IBrowseInfo)

    /**
     * 举报
     */
    fun onReport(context: Context, browseInfo: IBrowseInfo)
}
