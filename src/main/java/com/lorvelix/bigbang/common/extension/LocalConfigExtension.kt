/*
 * Returns true only when the receiving Int equals exactly 2.
 */
package com.lorvelix.bigbang.common.extension

fun Int.isMessageFragment() = this == 2
