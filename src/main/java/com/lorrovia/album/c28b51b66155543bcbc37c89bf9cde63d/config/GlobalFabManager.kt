package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App

/**
 * The floating VIP button shown on pages that allow it. A temporary style (while an interstitial
 * shows) overrides the normal one until it is cleared.
 */
object GlobalFabManager {
    private var tempStyle: FabStyle? = null

    val style: FabStyle get() = tempStyle ?: FabStyle.VIP

    fun setTempStyle(style: FabStyle) {
        tempStyle = style
        refresh()
    }

    fun clearTempStyle() {
        tempStyle = null
        refresh()
    }

    /** Shows the current style on the button of the page on top, if that page has one. */
    private fun refresh() {
        App.currentActivity?.findViewById<FrameLayout>(android.R.id.content)?.findViewWithTag<TextView>(TAG)?.text = style.label
    }

    /** Puts the button on [activity]'s page (once per page). */
    fun attach(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = content.findViewWithTag<TextView>(TAG) ?: TextView(activity).also {
            it.tag = TAG
            content.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
        }
        view.text = style.label
    }

    private const val TAG = "global_fab"
}
