/*
 * Message body carrying only the list of speaker ids.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

import java.util.ArrayList

class SpeakerInfoBodyModel : IMBaseModel {
    var speakers: ArrayList<String>? = null
}
