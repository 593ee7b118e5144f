/*
 * Holds a nullable width and height as mutable fields.
 */
package com.lorvelix.bigbang.im.model

class DisplayInfo(mW: Int?, mH: Int?) {
    var mWidth = mW
    var mHeight = mH
}
