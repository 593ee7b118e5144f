/*
 * Nested holder for hot content types and tags. types has a caption and a list of type entries,
 * each with its own tag list. hot_tag_list holds tags directly, and nearby_group has a caption and
 * a show flag.
 */
package com.lorvelix.bigbang.common.config.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

import java.io.Serializable
import java.util.ArrayList

class HotTypeInfosModel : IBaseModel, Serializable {
    var types: TypeInfoModel? = null
    var nearby_group: NearByGroupModel? = null
    var hot_tag_list: ArrayList<TagItemModel>? = null

    class TypeInfoModel : IBaseModel, Serializable {
        var text: String? = null
        var list: ArrayList<TagListModel>? = null
    }

    class TagListModel : IBaseModel, Serializable {
        var type: String? = null
        var tag_list: ArrayList<TagItemModel>? = null
    }

    class TagItemModel : IBaseModel, Serializable {
        var tag: String? = null
    }

    class NearByGroupModel : IBaseModel, Serializable {
        var text: String? = null
        /**
         * is_show starts at 0 rather than null, unlike the other fields in these classes.
         */
        var is_show: Int? = 0
    }

}
