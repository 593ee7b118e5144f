/*
 * Carries a source's id, label and type, and turns itself into JSON and back with one shared Gson.
 */
package com.lorvelix.bigbang.im.model.body

import com.google.gson.Gson
import com.lorvelix.im.sdk.model.IMBaseModel
import java.io.Serializable

/**
 * Where a user came from when joining a room or opening a chat: the source's id, its label (room
 * name, work title ...) and its type (5 search, 6 recommend, 10 to 17 chat sources). It travels as
 * JSON in join_group's "from" and in chat-source messages.
 */
class JoinFromInfoModel(var id: String? = null, var label: String? = null, var type: Int = 0) : IMBaseModel, Serializable {

    constructor(type: Int) : this(null, null, type)

    /**
     * Because toString yields JSON, string concatenation of this object also produces text that
     * fromString reads back.
     */
    override fun toString(): String = PARSER.toJson(this)

    companion object {
        private val PARSER = Gson()

        // Gson gives null for a null string and throws on malformed JSON.
        @JvmStatic
        fun fromString(json: String?): JoinFromInfoModel? = PARSER.fromJson(json, JoinFromInfoModel::class.java)
    }
}
