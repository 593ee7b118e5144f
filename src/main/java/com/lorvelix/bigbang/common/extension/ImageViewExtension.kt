/*
 * ImageView extensions that load images through GlideApp. Every loader first calls isValid and
 * returns without starting a request if it fails. After that check, each one builds a request with
 * its own placeholder or error drawable plus optional sizing, cropping or a transform, and sends
 * the result into this view. loadCImgByDeftBorder is the one loader without its own check, and it
 * relies on the loadCircleImage it calls. The variants differ only in these request options, plus
 * loadImageShadow, which also pushes a colour into a ShadowView.
 */
package com.lorvelix.bigbang.common.extension

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.transform.BlurTransform
import com.lorvelix.bigbang.common.transform.CircleTransform
import com.lorvelix.bigbang.ui.view.ShadowView
import com.lorvelix.utils.SystemTool
import com.github.florent37.glidepalette.BitmapPalette
import com.github.florent37.glidepalette.GlidePalette

import java.io.File

import jp.wasabeef.glide.transformations.MaskTransformation

fun ImageView.loadImage(url: String?) {
    // If isValid fails, this returns silently and the view keeps whatever it already shows.
    if (!isValid(this)) return
    GlideApp.with(this).load(url).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg).into(this)
}

fun ImageView.loadImage(url: String?, placeHolder: Int) {
    if (!isValid(this)) return
    // The caller's drawable is used for both the placeholder and the error state.
    GlideApp.with(this).load(url).placeholder(placeHolder).error(placeHolder).into(this)
}

/**
 * 仅当 context 是未结束的 Activity 时才加载
 */
private fun isValid(view: ImageView): Boolean {
    // The check is an exact type test. A view whose context is a wrapper, such as one inflated
    // with a themed or application context, is not an Activity, so nothing loads.
    return view.context is Activity && !(view.context as Activity).isFinishing
}

fun ImageView.loadImageShadow(url: String?, shadowView: ShadowView?) {
    if (!isValid(this)) return
    // The palette callback sets the shadow to the bitmap's dominant colour, or GRAY if no dominant
    // colour exists. The nested listener sets GRAY on load failure and also when the resource is
    // ready.
    GlideApp.with(this).load(url).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg)
            .listener(GlidePalette.with(url).intoCallBack(BitmapPalette.CallBack { palette ->
                if (palette != null) shadowView?.setShadowColor(palette.getDominantColor(Color.GRAY))
            }).setGlideListener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    shadowView?.setShadowColor(Color.GRAY)
                    // Returning false lets Glide still put the loaded drawable into the view.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    shadowView?.setShadowColor(Color.GRAY)
                    return false
                }
            })).into(this)
}

fun ImageView.loadImage(url: String?, width: Int, height: Int) {
    if (!isValid(this)) return
    // override decodes to exactly width by height pixels instead of the view's measured size.
    GlideApp.with(this).load(url).override(width, height).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg).into(this)
}

fun ImageView.loadGif(url: String?) {
    if (!isValid(this)) return
    // asBitmap decodes a single still frame, so an animated GIF is shown without animation.
    GlideApp.with(this).asBitmap().load(url)
            .placeholder(R.drawable.shape_default_bg).error(R.drawable.shape_default_bg).into(this)
}

fun ImageView.loadGif(url: String?, width: Int, height: Int) {
    if (!isValid(this)) return
    // asGif keeps the animation and centerCrop fills the view, cropping overflow.
    GlideApp.with(this).asGif().load(url).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg).centerCrop().into(this)
}

fun ImageView.loadVideo(url: String?) {
    if (!isValid(this)) return
    // url must be a non-null local file path, because File(url) requires one. asBitmap yields a
    // still frame from the video file.
    GlideApp.with(this).asBitmap().load(Uri.fromFile(File(url))).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg).into(this)
}

fun ImageView.loadCircleImage(url: String?) {
    if (!isValid(this)) return
    // Uses the default avatar instead of the grey background as placeholder and error, and
    // circleCrop clips the image to a circle.
    GlideApp.with(this).load(url).placeholder(R.mipmap.ic_default_avatar)
            .error(R.mipmap.ic_default_avatar).circleCrop().into(this)
}

/**
 * 加载圆形头像，并添加 1dp 的边框
 */
fun ImageView.loadCImgByDeftBorder(url: String?) {
    // Passes SystemTool.dip2px(context, 1f) as the border width and the c_a_8_000000 colour
    // resource. It skips its own isValid check because the overload it calls performs it.
    loadCircleImage(url, SystemTool.dip2px(this.context, 1f), this.context.resources.getColor(R.color.c_a_8_000000))
}

fun ImageView.loadCircleImage(url: String?, borderWidth: Int, borderColor: Int) {
    if (!isValid(this)) return
    // CircleTransform takes the place of circleCrop here so that the border can be drawn with the
    // given width and colour.
    GlideApp.with(this).load(url).placeholder(R.mipmap.ic_default_avatar)
            .error(R.mipmap.ic_default_avatar).transform(CircleTransform(borderWidth, borderColor)).into(this)
}

fun ImageView.loadCenterImage(url: String?) {
    if (!isValid(this)) return
    // fitCenter scales the whole image to fit inside the view without cropping.
    GlideApp.with(this).load(url).placeholder(R.drawable.shape_default_bg)
            .error(R.drawable.shape_default_bg).fitCenter().into(this)
}

fun ImageView.loadBlurImage(url: String?) {
    if (!isValid(this)) return
    // BlurTransform gets only the context here, so it decides the blur radius itself. The overload
    // below passes one explicitly.
    GlideApp.with(this).load(url).error(R.drawable.shape_default_bg)
            .placeholder(R.drawable.shape_default_bg).transform(BlurTransform(this.context)).into(this)
}

fun ImageView.loadBlurImage(url: String?, radius: Int) {
    if (!isValid(this)) return
    GlideApp.with(this).load(url).error(R.drawable.shape_default_bg)
            .placeholder(R.drawable.shape_default_bg).transform(BlurTransform(this.context, radius)).into(this)
}

fun ImageView.loadMaskImage(url: String?, @DrawableRes res: Int) {
    if (!isValid(this)) return
    // MaskTransformation uses the drawable resource as the mask shape, wrapped as a bitmap
    // transform.
    GlideApp.with(this).load(url).error(R.drawable.shape_default_bg)
            .placeholder(R.drawable.shape_default_bg).apply(RequestOptions.bitmapTransform(MaskTransformation(res))).into(this)
}

fun ImageView.loadMaskImage(url: String?, @DrawableRes res: Int, width: Int, height: Int) {
    if (!isValid(this)) return
    // Same as the previous overload, with the mask result also decoded at exactly width by height
    // pixels.
    GlideApp.with(this).load(url).error(R.drawable.shape_default_bg)
            .placeholder(R.drawable.shape_default_bg).apply(RequestOptions.bitmapTransform(MaskTransformation(res)))
            .override(width, height).into(this)
}

fun ImageView.loadImageNoCache(url: String?) {
    if (!isValid(this)) return
    // Bypasses both the memory and disk caches, so every call fetches the source again. No
    // placeholder or error drawable is set.
    GlideApp.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(this)
}
