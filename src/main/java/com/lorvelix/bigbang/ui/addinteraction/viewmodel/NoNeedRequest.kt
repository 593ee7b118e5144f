/*
 * NetworkReuslt variant pairing a result string with a clearAll flag.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class NoNeedRequest(val result:String,val clearAll:Boolean): NetworkReuslt()
