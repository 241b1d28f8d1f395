/*
 * Span rule for a GridLayoutManager, counted on 1-based positions.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import androidx.recyclerview.widget.GridLayoutManager

// Every seventh item spans two columns.
class ComicLabelSpanSizeLookup: GridLayoutManager.SpanSizeLookup(){

    override fun getSpanSize(position: Int): Int {
        // Positions 6, 13 and 20 give 2 because 7, 14 and 21 divide by 7, while position 0 gives
        // 1.
        return if ((position + 1) % 7 == 0) {
            2
        } else 1
    }
}
