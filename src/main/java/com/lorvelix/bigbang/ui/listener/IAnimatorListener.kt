package com.lorvelix.bigbang.ui.listener

import android.animation.AnimatorListenerAdapter

/**
 * An animator listener whose callbacks do nothing, so a listener overrides only those it needs.
 */
typealias IAnimatorListener = AnimatorListenerAdapter
