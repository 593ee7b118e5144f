/*
 * A sealed base for these results, which lets a when expression over its subclasses be exhaustive.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

sealed class SendMediaResult
