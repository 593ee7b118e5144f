package com.lorvelix.bigbang.ui.listener

import android.view.View

/**
 * On and exit events pass the mic user's uid, which may be null; so may the clicked view.
 */
interface IMicActionListener {
    fun onMicUserClick(itemView: View?)
    fun onMicUserOn(uid: String?)
    fun onMicUserExit(uid: String?)
}
