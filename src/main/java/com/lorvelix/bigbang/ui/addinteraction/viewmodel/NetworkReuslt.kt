/*
 * Sealed base that lets when-expressions cover every network result subclass.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

sealed class NetworkReuslt
