package com.lorvelix.bigbang.ui.listener

import android.view.View

/**
 * On and exit events require a non-null uid; the clicked view may be null.
 */
interface IMicActionListener {
    fun onMicUserClick(itemView: View?)
    fun onMicUserOn(uid: String)
    fun onMicUserExit(uid: String)
}
