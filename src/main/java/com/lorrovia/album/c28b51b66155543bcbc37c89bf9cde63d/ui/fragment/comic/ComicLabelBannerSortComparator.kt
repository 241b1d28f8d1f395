/*
 * Casts both arguments to BannerData and compares b's sortWeight to a's, so weights 3 and 5 end up
 * ordered 5, 3.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BannerData

// Orders banners by sort weight, highest first.
class ComicLabelBannerSortComparator<T> :Comparator<Any> {

    override fun compare(a: Any, b: Any): Int = compareValues((b as BannerData).sortWeight,
        (a as BannerData).sortWeight)
}
