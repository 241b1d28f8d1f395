package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The floating VIP button shown on pages that allow it. A temporary style (while an interstitial
 * shows) overrides the normal one until it is cleared.
 */
object GlobalFabManager {
    private var tempStyle: FabStyle? = null
    private var fab: TextView? = null

    val style: FabStyle get() = tempStyle ?: FabStyle.VIP

    fun setTempStyle(style: FabStyle) {
        tempStyle = style
        fab?.text = style.label
    }

    fun clearTempStyle() {
        tempStyle = null
        fab?.text = style.label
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
        fab = view
    }

    private const val TAG = "global_fab"
}
