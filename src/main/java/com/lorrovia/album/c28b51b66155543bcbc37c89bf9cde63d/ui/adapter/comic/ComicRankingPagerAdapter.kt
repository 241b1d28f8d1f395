/*
 * Keeps a typed list of ComicRankingFragment, so callers can reach a page's fragment by position.
 * The base class pages over the same list.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicRankingFragment

/** The ranking pages, each one's fragment at hand by position. */
class ComicRankingPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val fragments: MutableList<ComicRankingFragment>) :
    ComicLabelViewPagerAdapter(fragmentManager, lifecycle, fragments) {
    /**
     * The same instance that createFragment returns for this position.
     */
    fun getItem(position: Int) = fragments[position]
}
