/*
 * A smooth scroller that moves slower than the library default and stops with the target at the
 * top.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class VipSmoothScroller(context: Context?) : LinearSmoothScroller(context) {

    /**
     * 100 ms per inch: at 480 dpi this is about 0.21 ms per pixel.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return 100f / displayMetrics.densityDpi
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START //对齐到顶部
    }
}
