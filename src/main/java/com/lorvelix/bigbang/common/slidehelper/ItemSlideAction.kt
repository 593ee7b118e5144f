/*
 * Two getters only, so a slide helper can move any row that supplies a view and a width.
 */
package com.lorvelix.bigbang.common.slidehelper

import android.view.View

/**
 * A list row that slides sideways to show its actions: the view that moves and how far, in px.
 */
interface ItemSlideAction {
    fun getSlideView(): View?

    fun getActionWidth(): Float
}
