/*
 * Small string conversions for codes, digits and dates.
 */
package com.lorvelix.bigbang.common.extension

import java.text.SimpleDateFormat

// 将479转为0479
fun String.turnCode(): String = if (this.isEmpty()) "0086" else String.format("%04d", this.replace("+", "").toInt())

/**
 * Drops the last character, so "abc" gives "ab".
 */
fun String.lastSubstring(): String = if (this.isEmpty()) "" else this.substring(0, this.length - 1)

// 如果是一位的话在然后一位在加零
fun String.addZero(): String = if (this.length == 1) "0$this" else this

//去除字符最前面的一个零
fun String.deleteZero(): String {
    return if (this.startsWith("0")) {
        this.substring(1)
    } else {
        this
    }
}

/**
 * Parses in the default time zone and returns epoch seconds, not milliseconds.
 */
fun String.toDateLong(): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val date = sdf.parse(this)
    return date.time/1000L
}
