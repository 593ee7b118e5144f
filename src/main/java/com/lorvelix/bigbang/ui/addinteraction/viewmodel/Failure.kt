/*
 * NetworkReuslt variant that carries a single result string.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class Failure(val result:String): NetworkReuslt()
