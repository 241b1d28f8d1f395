/*
 * Keeps one list instance for its whole life and changes it in place, so dataBean read from
 * outside always matches the rows. The base class does the binding.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** The bookshelf's rows; a page replaces them ([setData]) or is appended ([addData]). */
class NovelshelfAdapter(context: Context) : NovelItemAdapter(context, false) {
    val dataBean: MutableList<NovelData> = mutableListOf()
    override val items get() = dataBean

    fun setData(list: List<NovelData>) {
        // Clearing and refilling keeps that single list. Because the elements are copied in, later
        // changes to the caller's list do not show here.
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun addData(list: List<NovelData>) {
        dataBean.addAll(list)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, bean: NovelData)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener::onItemClick
    }
}
