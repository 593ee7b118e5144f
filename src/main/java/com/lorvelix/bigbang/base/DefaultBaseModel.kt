package com.lorvelix.bigbang.base

import com.lorvelix.bigbang.base.interfaces.IBaseModel

/**
 * A plain result for bind: a number and a text, such as a server error code and its message.
 */
class DefaultBaseModel(var intData: Int, var stringData: String?) : IBaseModel
