package com.lorvelix.bigbang.common.permission

import com.lorvelix.bigbang.base.interfaces.PermissionResultListener

/**
 * The permissions a part of a screen needs and the listener that waits for them, posted with
 * "event_check_permission" to the activity in front.
 */
class PermissionWrapHandler(val permissions: Array<String>, val listener: PermissionResultListener)
