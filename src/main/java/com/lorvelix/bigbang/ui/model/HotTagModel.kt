/*
 * Holds a tag with its type and id, all mutable and optional.
 */
package com.lorvelix.bigbang.ui.model

class HotTagModel(var tag: String? = null, var type: String? = null, var id: String? = "")
