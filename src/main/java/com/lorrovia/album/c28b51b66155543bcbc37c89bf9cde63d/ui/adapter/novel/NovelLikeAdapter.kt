/*
 * Holds the guess-you-like list and passes the page's listener to the base onItemClick.
 * NovelItemAdapter in grid mode does the binding and handles the taps.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** "Guess you like" cells of the favourites page. */
class NovelLikeAdapter(context: Context) : NovelItemAdapter(context, true) {
    private var dataBean: List<NovelData>? = null
    override val items get() = dataBean

    fun setData(list: List<NovelData>) {
        dataBean = list
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, bean: NovelData)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener::onItemClick
    }
}
