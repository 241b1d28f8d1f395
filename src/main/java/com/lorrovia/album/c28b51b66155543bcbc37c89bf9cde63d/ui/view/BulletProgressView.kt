/*
 * Draws a selectable row of equal-width dots and reports a tapped index, keeping the lit dot in
 * step with itemSelected whenever either property changes.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R

/** A row of [itemNum] dots with the [itemSelected] one lit; a tap on a dot selects it and reports its index. */
class BulletProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var onDotClickListener: OnDotClickListener? = null

    /**
     * Setting this rebuilds every dot: each has weight 1 for equal width, a height of 16dp
     * converted to pixels, and an end margin of 8 pixels.
     */
    var itemNum = 0
        set(value) {
            field = value
            removeAllViews()
            repeat(value) { index ->
                addView(View(context).apply {
                    // The selection is updated before the listener hears the index, so the dot is
                    // already lit when it is notified.
                    setOnClickListener {
                        itemSelected = index
                        onDotClickListener?.onDotClick(index)
                    }
                }, LayoutParams(0, (16 * resources.displayMetrics.density).toInt(), 1f).apply { marginEnd = 8 })
            }
            // Reassigning repaints the new children. For example, itemNum 5 with itemSelected 2
            // lights the third dot, while an index of 5 or more lights none.
            itemSelected = itemSelected
        }

    var itemSelected = 0
        set(value) {
            field = value
            for (i in 0 until childCount) {
                getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, if (i == value) R.color.primary else R.color.button_disabled))
            }
        }

    fun setOnDotClickListener(listener: OnDotClickListener) {
        onDotClickListener = listener
    }

    interface OnDotClickListener {
        fun onDotClick(index: Int)
    }
}
