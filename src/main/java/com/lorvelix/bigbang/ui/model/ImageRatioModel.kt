package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.utils.SystemTool

class ImageRatioModel(val mRatio: Any):IBaseModel{
    var mWidth: Int? = SystemTool.getScreenWidth()
    var mHeight: Int? = null

    /**
     * A Double such as 0.5, or a ratio of zero or less, leaves mHeight null.
     */
    init {
        // Height is the screen width scaled by a positive Float ratio
        if (mRatio is Float && mRatio > 0) {
            // E.g. width 1080 and ratio 0.75f give 810; toInt drops any fraction.
            mHeight = if (mWidth != null) {
                (mWidth!! * mRatio).toInt()
            } else {
                null
            }
        }
    }
}
