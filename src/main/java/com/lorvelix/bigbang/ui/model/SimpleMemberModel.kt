/*
 * Wraps one string-to-string map that must be assigned before it is read.
 */
package com.lorvelix.bigbang.ui.model

/**
 * 成员简信息
 */
class SimpleMemberModel {
    lateinit var uids: Map<String, String>
}
