/*
 * Builds a message item view for a session type and item type, or returns null.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface IMsgItemViewProvider {

    fun getItemViewByType(inflater: LayoutInflater, sessionType: Int, parent: ViewGroup, type: Int): View?
}
