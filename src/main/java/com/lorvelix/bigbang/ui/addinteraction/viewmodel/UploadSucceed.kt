/*
 * A SendMediaResult case with a path, a position and an upload URL that may be null.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class UploadSucceed(val path: String, val position: Int, val uploadUrl: String?) : SendMediaResult()
