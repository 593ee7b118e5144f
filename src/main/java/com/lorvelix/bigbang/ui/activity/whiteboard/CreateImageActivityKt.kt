/*
 * Holds one process-wide album id, set by CreateImageActivity from its intent.
 */
@file:JvmName("CreateImageActivityKt")

package com.lorvelix.bigbang.ui.activity.whiteboard

var album_id: String? = null
