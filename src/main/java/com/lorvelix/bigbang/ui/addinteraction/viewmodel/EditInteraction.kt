/*
 * Send-media result asking the observer to edit one list position.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import com.lorvelix.bigbang.ui.adapter.createimage.DragBean

data class EditInteraction(val position:Int,val dragBean: DragBean?):SendMediaResult()
