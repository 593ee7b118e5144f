/*
 * Holds one mutable text message as an IRNBaseMode value, with no behavior of its own.
 */
package com.lorvelix.bigbang.third.rn

class InfoRNEvent(var msg: String): IRNBaseMode {

}
