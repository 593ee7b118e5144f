package com.lorvelix.bigbang.ui.listener.iml

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Image event listener of the large-image view with every callback empty; override the ones you
 * need.
 */
open class SimpleImageEventListener : SubsamplingScaleImageView.DefaultOnImageEventListener()
