/*
 * Permission listener that turns onResultFailed into a no-op and makes onRationalFailed the one
 * method implementers must provide.
 */
package com.lorvelix.bigbang.base.interfaces

interface PermissionRationalListener : PermissionResultListener {
    override fun onResultFailed(requestCode: Int, results: IntArray) {}
    fun onRationalFailed(requestCode: Int, results: IntArray)
}
