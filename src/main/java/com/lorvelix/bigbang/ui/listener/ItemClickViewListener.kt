/*
 * Offers item click and long-click callbacks in several overloads. Every default body is empty, so
 * implementers override only the ones they use.
 */
package com.lorvelix.bigbang.ui.listener

import android.view.View

interface ItemClickViewListener {
    fun onItemClick(position: Int){

    }
    fun onItemClick(position: Int, data: Any?){

    }
    fun onItemClick(position: Int, data: Any?, view: View?){

    }
    fun onItemLongClick(position: Int, data: Any?, view: View?) {
    }
}
