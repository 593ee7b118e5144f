/*
 * Wraps a single nullable MemberInfo in an IBaseModel, null until assigned.
 */
package com.lorvelix.bigbang.im.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

open class JoinGroupMode : IBaseModel {
    var member: MemberInfo? = null
}
