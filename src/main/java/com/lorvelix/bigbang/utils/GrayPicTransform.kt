/*
 * Supplies a Glide bitmap transformation that copies the source into a new ARGB_8888 bitmap, then
 * overwrites every pixel with one of three levels. transform ignores the pool and requested size,
 * so the output keeps the source dimensions. The disk cache key depends only on the class name.
 */
package com.lorvelix.bigbang.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import java.security.MessageDigest

import jp.wasabeef.glide.transformations.BitmapTransformation

/**
 * Maps each pixel to white, gray or black by its average brightness, keeping alpha.
 */
public class GrayPicTransform : BitmapTransformation() {

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return switchBlackNWhiteColor(toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key bytes come only from the class name, so every instance writes the same
        // disk-cache key.
        messageDigest.update(javaClass.name.toByteArray(Charsets.UTF_8))
    }

    private fun switchBlackNWhiteColor(switchBitmap: Bitmap): Bitmap {
        var width = switchBitmap.width
        var height = switchBitmap.height

        var matrix = Matrix()
        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var canvas = Canvas(bitmap)
        var paint = Paint()
        canvas.drawBitmap(switchBitmap, matrix, paint)
        for (i in 0..width - 1) {
            for (j in 0..height - 1) {
                var grayColor = switchBitmap.getPixel(i, j)
                var red = Color.red(grayColor)
                var green = Color.green(grayColor)
                var blue = Color.blue(grayColor)
                var alpha = Color.alpha(grayColor)
                // Integer division: (130 + 120 + 110) / 3 = 120 falls in 115..125 and becomes
                // gray; 126 and above becomes white, below 115 black.
                var aveGray = (red + green + blue) / 3
                when {
                    aveGray >= 126 -> bitmap.setPixel(i, j, Color.argb(alpha, 255, 255, 255))
                    aveGray in 115..125 -> bitmap.setPixel(i, j, Color.argb(alpha, 108, 108, 108))
                    else -> bitmap.setPixel(i, j, Color.argb(alpha, 0, 0, 0))
                }
            }
        }
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return 1
    }
}
