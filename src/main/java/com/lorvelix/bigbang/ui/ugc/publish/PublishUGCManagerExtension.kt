/*
 * True when the upload state is 4, which stops progress reports and the final post.
 */
package com.lorvelix.bigbang.ui.ugc.publish

fun PublishUGCManager.isCancel() : Boolean{
   return getUploadState() == 4
}
