/*
 * A NetworkReuslt case carrying a result string together with a clearAll flag.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class Success(val result: String, val clearAll: Boolean) : NetworkReuslt()
