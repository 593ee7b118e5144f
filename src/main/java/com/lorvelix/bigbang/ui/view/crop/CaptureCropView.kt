/*
 * Keeps one matrix that maps bitmap pixels to view pixels. The matrix is set on the first draw
 * after a new bitmap or size change; drags then add translations, and pinches add scales around
 * the pinch focus. onDraw paints the bitmap through the matrix and shades everything outside a
 * centred circle. clip redraws through a copy of the same matrix, shifted so the circle's box
 * starts at 0,0. The radius is the smallest of mRadius, half the view's shorter side, and half the
 * fit width.
 */
package com.lorvelix.bigbang.ui.view.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Crop view for a picture: the bitmap, fitted to a width, lies centred under a round window in the
 * middle of the view; a drag moves it, a pinch zooms it, and clip cuts out what the window shows.
 * The window's radius is at most half the fitted width (and of the view).
 */
class CaptureCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var mBitmap: Bitmap? = null
    private var mFitWidth = 0
    /**
     * No limit until setRadius is called, so windowRadius falls back to the view and fit-width
     * bounds.
     */
    private var mRadius = Float.MAX_VALUE
    /**
     * False means place must rebuild the matrix before it is used.
     */
    private var mPlaced = false
    private val mMatrix = Matrix()
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val mShadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    private val mShadePath = Path()
    private var mLastX = 0f
    private var mLastY = 0f

    private val mScaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            mMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }
    })

    /**
     * Loads the picture at path, decoded no larger than needed, and fits it to width pixels.
     */
    fun setBitmapForWidth(path: String, width: Int) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only the size is read into options.
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // Doubles the sample while the halved width still reaches the target. A 4000px picture for
        // 1000 gives 4, since 2000 and 1000 pass and 500 fails, so it decodes at 1000 wide.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        mBitmap = BitmapFactory.decodeFile(path, options)
        mFitWidth = width
        // The new bitmap is fitted and centred again on the next draw, which drops any earlier
        // drag or zoom.
        mPlaced = false
        invalidate()
    }

    fun setRadius(radius: Float) {
        mRadius = radius
        invalidate()
    }

    private fun windowRadius(): Float {
        var max = minOf(width, height) / 2f
        if (mFitWidth > 0) max = minOf(max, mFitWidth / 2f)
        return minOf(mRadius, max)
    }

    private fun place(bitmap: Bitmap) {
        // Scales to the fit width (a 1000px bitmap for 720 gives 0.72), then centres the scaled
        // bitmap in the view.
        val scale = if (mFitWidth > 0) mFitWidth.toFloat() / bitmap.width else 1f
        mMatrix.setScale(scale, scale)
        mMatrix.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        mPlaced = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size re-centres the picture on the next draw and drops the user's moves.
        mPlaced = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = mBitmap ?: return
        // Placing here rather than on load means width and height are known.
        if (!mPlaced) place(bitmap)
        canvas.drawBitmap(bitmap, mMatrix, mBitmapPaint)
        val r = windowRadius()
        mShadePath.reset()
        // The inverse fill covers everything outside the circle, so one drawPath shades the whole
        // surround.
        mShadePath.fillType = Path.FillType.INVERSE_WINDING
        mShadePath.addCircle(width / 2f, height / 2f, r, Path.Direction.CW)
        canvas.drawPath(mShadePath, mShadePaint)
        canvas.drawCircle(width / 2f, height / 2f, r, mBorderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mScaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            // Every change of fingers resets the last point, so the drag does not jump.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                // The drag restarts from the first finger still down.
                val index = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.actionIndex == 0) 1 else 0
                mLastX = event.getX(index)
                mLastY = event.getY(index)
            }
            // Moves are ignored during a pinch; otherwise the first pointer's motion drags the
            // picture.
            MotionEvent.ACTION_MOVE -> if (!mScaleDetector.isInProgress) {
                mMatrix.postTranslate(event.x - mLastX, event.y - mLastY)
                mLastX = event.x
                mLastY = event.y
                invalidate()
            }
        }
        // Always consumes touches, so it receives the whole gesture.
        return true
    }

    /**
     * What the window shows, as a square bitmap of its diameter in view pixels; with circle true
     * the corners outside the circle are transparent.
     */
    fun clip(circle: Boolean): Bitmap {
        val r = windowRadius()
        // At least 1 pixel, because createBitmap rejects a zero size.
        val size = maxOf(1, (r * 2).toInt())
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // Without a bitmap, the result is an empty transparent square.
        val bitmap = mBitmap ?: return out
        if (!mPlaced) place(bitmap)
        val canvas = Canvas(out)
        val matrix = Matrix(mMatrix)
        // Moves the window's centre onto the output's centre; a 720x1280 view with r 300 shifts by
        // -60 and -340.
        matrix.postTranslate(r - width / 2f, r - height / 2f)
        if (circle) {
            // The opaque disc is the mask, and SRC_IN then keeps bitmap pixels only where the disc
            // lies.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG))
            val paint = Paint(mBitmapPaint).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
            canvas.drawBitmap(bitmap, matrix, paint)
        } else {
            canvas.drawBitmap(bitmap, matrix, mBitmapPaint)
        }
        return out
    }
}
