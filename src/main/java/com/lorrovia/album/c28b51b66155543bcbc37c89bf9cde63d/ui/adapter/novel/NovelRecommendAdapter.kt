/*
 * Supplies the recommend list to the grid base class and turns each tap into the listener's form
 * of position, rank and id.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** The novel home's recommend grid; [OnItemClickListener.onItemClick] gets the cell's rank (from 1) as sort. */
class NovelRecommendAdapter(context: Context) : NovelItemAdapter(context, true) {
    private var dataBean: List<NovelData>? = null
    override val items get() = dataBean

    fun setData(list: List<NovelData>) {
        dataBean = list
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, sort: String, id: String)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        // The rank is the position plus one, as text. For example, the third cell, at position 2,
        // sends "3".
        onItemClick = { view, position, item -> listener.onItemClick(view, position, (position + 1).toString(), item.id) }
    }
}
