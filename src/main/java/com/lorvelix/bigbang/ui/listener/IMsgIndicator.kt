/*
 * Shows a dot or a count badge at a position and sets its side margins.
 */
package com.lorvelix.bigbang.ui.listener

interface IMsgIndicator {
    fun showMsgDot(pos: Int)

    fun showMsgNum(pos: Int, num: Int)

    fun setMsgMargin(pos: Int, leftPadding: Float, rightPadding: Float)
}
