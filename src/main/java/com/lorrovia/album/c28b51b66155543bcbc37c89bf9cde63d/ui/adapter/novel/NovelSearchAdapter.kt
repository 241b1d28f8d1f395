/*
 * The base class binds the results as item_novel rows; this class holds the list and passes the
 * page's listener to the base onItemClick.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** Search results as rows. */
class NovelSearchAdapter(context: Context) : NovelItemAdapter(context, false) {
    var dataBean: List<NovelData>? = null
        private set
    override val items get() = dataBean

    /** Sets the results. */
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
