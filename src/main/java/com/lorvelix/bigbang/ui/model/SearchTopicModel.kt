/*
 * Holds a nullable list of plain strings, null until assigned.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class SearchTopicModel : IBaseModel {
    var tag_list: List<String>? = null //搜索话题列表
}
