/*
 * Pairs an integer type with a value of any type, possibly null.
 */
package com.lorvelix.bigbang.ui.model

class PayloadInfo constructor(var mType: Int, var mValue:Any?)
