// Stand-in for the splash SDK's (com.cssky.splash) image preloader; the real SDK is not served by any registry.
package com.cssky.splash.util

import android.content.Context
import com.bumptech.glide.Glide

object SplashMediaLoader {
    /** Loads each non-empty URL into Glide's cache, so the page shows its images at once. */
    fun preloadSplashImages(context: Context, urls: List<String?>) {
        urls.filterNot { it.isNullOrEmpty() }.forEach {
            Glide.with(context.applicationContext).load(it).preload()
        }
    }
}
