// Stand-in for the LabelsView library (com.donkingliang.labels.LabelsView), which no registry reached here serves.
// A view group that lays out one TextView a label, wrapping to a new line when a line is full; each label's text
// comes from the caller's provider, which may also set the label's listeners. Lines past maxLines (0: none) are hidden.
package com.donkingliang.labels

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

class LabelsView(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    fun interface LabelTextProvider<T> {
        fun getLabelText(label: TextView, position: Int, data: T): CharSequence
    }

    private val gap = (8 * resources.displayMetrics.density).toInt()

    fun <T> setLabels(labels: List<T>?, provider: LabelTextProvider<T>) {
        removeAllViews()
        labels?.forEachIndexed { position, data ->
            val label = TextView(context).apply { setPadding(gap, gap / 2, gap, gap / 2) }
            label.text = provider.getLabelText(label, position, data)
            addView(label)
        }
    }

    /** Label lines shown at most; 0 shows them all. */
    var maxLines = 0
        set(value) {
            field = value
            requestLayout()
        }

    /** Where each label goes (null: on a line past [maxLines]), worked out when measuring. */
    private val positions = mutableListOf<Pair<Int, Int>?>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var y = 0
        var line = 0
        var lineHeight = 0
        var bottom = 0
        positions.clear()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
                line++
            }
            val shown = maxLines <= 0 || line < maxLines
            positions += if (shown) x to y else null
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
            if (shown) bottom = y + lineHeight
        }
        setMeasuredDimension(width, resolveSize(bottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until minOf(childCount, positions.size)) {
            val child = getChildAt(i)
            val (x, y) = positions[i] ?: 0 to 0
            val shown = positions[i] != null
            child.layout(x, y, if (shown) x + child.measuredWidth else 0, if (shown) y + child.measuredHeight else 0)
        }
    }
}
