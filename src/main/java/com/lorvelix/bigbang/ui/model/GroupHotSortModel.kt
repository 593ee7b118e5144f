/*
 * Describes a sort choice whose type is SORT_TYPE_TAG or SORT_TYPE_TITLE. The tag-only constructor
 * leaves type at 0, which equals SORT_TYPE_TAG.
 */
package com.lorvelix.bigbang.ui.model

class GroupHotSortModel {
    companion object {
        const val SORT_TYPE_TAG = 0
        const val SORT_TYPE_TITLE = 1
    }

    var type: Int = 0
    var tag: String? = null

    constructor(tag: String?){
        this.tag = tag
    }
    constructor(type: Int){
        this.type = type
    }
    constructor(type: Int, tag: String?){
        this.type = type
        this.tag = tag
    }
}
