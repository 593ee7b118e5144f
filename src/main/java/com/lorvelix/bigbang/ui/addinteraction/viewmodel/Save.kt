/*
 * A SendMediaResult case that wraps an IBrowseInfo instance for whatever code receives the result.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import com.lorvelix.bigbang.ui.listener.IBrowseInfo

data class Save(val browseInfo: IBrowseInfo) : SendMediaResult()
