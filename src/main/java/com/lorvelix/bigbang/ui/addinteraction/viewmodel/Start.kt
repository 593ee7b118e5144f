/*
 * A NetworkReuslt case holding a single result string.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class Start(val result: String) : NetworkReuslt()
