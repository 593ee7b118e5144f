/*
 * Checks whether every DragBean in a list has a non-empty res_content.
 */
package com.lorvelix.bigbang.ui.addinteraction

import android.text.TextUtils

import com.lorvelix.bigbang.ui.adapter.createimage.DragBean

object ImageBoardBusinessLogic {

    /**
     * 获取图片上传状态
     */
    fun isUpLoadAll(mDataList: List<DragBean>): Boolean {
        var isUpLoadAll = true
        mDataList.forEach {
            if (TextUtils.isEmpty(it.res_content)) {//res_content 为空表示未上传
                isUpLoadAll = false
                // Because forEach is inline, this return exits isUpLoadAll at the first item not
                // yet uploaded. An empty list gives true.
                return isUpLoadAll
            }
        }
        return isUpLoadAll
    }
}
