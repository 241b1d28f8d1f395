/*
 * Thin wrappers over Glide that load a URL or a drawable resource into an ImageView, the URL form
 * with an optional callback once the image is ready.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtil {
    fun loadImage(context: Context, url: String?, imageView: ImageView, onLoaded: (() -> Unit)? = null) {
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on to its own failure handling on the target; onLoaded
            // is not called on failure.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                onLoaded?.invoke()
                // false leaves setting the drawable to Glide, after onLoaded has run.
                return false
            }
        }).into(imageView)
    }

    fun loadResource(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }
}
