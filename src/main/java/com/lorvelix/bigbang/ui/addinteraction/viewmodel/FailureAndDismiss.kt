/*
 * Second single-string NetworkReuslt variant, distinct from Failure in when-branches.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

data class FailureAndDismiss(val result:String): NetworkReuslt()
