/*
 * A SendMediaResult case that pairs a path string with a Float progress value.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class UploadProgress(val path: String, val progress: Float) : SendMediaResult()
