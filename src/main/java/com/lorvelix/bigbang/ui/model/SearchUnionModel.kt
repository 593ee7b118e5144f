/*
 * Holds a nullable list of UnionInfo entries, null until something assigns it.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UnionInfo

class SearchUnionModel : IBaseModel {
    var union_list: List<UnionInfo>? = null//搜索到的校园列表
}
