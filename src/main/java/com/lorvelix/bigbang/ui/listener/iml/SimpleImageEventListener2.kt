package com.lorvelix.bigbang.ui.listener.iml

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Image event listener of the drag-to-close large-image view with every callback empty; override
 * the ones you need.
 */
open class SimpleImageEventListener2 : SubsamplingScaleImageView.DefaultOnImageEventListener()
