/*
 * SendMediaResult with a position; the observer shows the limit dialog.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class LIMIT(val position:Int):SendMediaResult()
