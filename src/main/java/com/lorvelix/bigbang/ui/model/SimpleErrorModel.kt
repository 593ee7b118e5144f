/*
 * Pairs an integer error code with an optional message, both given at construction and mutable
 * afterwards.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

/**
 * 简单的错误信息model
 */
class SimpleErrorModel : IBaseModel {
    var errCode = 0
    var errMsg: String? = null

    constructor(errCode: Int, errMsg: String?) {
        this.errCode = errCode
        this.errMsg = errMsg
    }
}
