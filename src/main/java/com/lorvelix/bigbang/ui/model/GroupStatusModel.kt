/*
 * Pairs a status string, such as one of the STATUS_ constants, with optional content of any type.
 * The one-argument constructor leaves content null.
 */
package com.lorvelix.bigbang.ui.model

class GroupStatusModel{
    companion object{
        const val STATUS_MIC = "group_status_mic"
        const val STATUS_VOICE = "group_status_voice"
        const val STATUS_MESSAGE = "group_status_message"
        const val STATUS_LOCATION = "group_status_location"
        const val STATUS_THEME = "group_status_theme"
    }
    var status : String? = null
    var content : Any? = null
    constructor(status: String?) {
        this.status = status
    }

    constructor(status: String?,content : Any?) {
        this.status = status
        this.content = content
    }
}
