package com.lorvelix.bigbang.ui.listener

import com.lorvelix.bigbang.base.SimpleTextWatcher

/**
 * The no-op TextWatcher under the name the listener package uses.
 */
typealias ITextWatcher = SimpleTextWatcher
