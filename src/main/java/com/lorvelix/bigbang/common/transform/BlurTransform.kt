package com.lorvelix.bigbang.common.transform

import android.content.Context
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Glide blur of the given radius (25 by default), over glide-transformations.
 */
class BlurTransform @JvmOverloads constructor(context: Context, radius: Int = 25) : BlurTransformation(radius)
