package com.lorvelix.bigbang.common.transform

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation

/**
 * Glide circle crop with a border of borderWidth px in borderColor, over glide-transformations.
 */
class CircleTransform(borderWidth: Int, borderColor: Int) : CropCircleWithBorderTransformation(borderWidth, borderColor)
