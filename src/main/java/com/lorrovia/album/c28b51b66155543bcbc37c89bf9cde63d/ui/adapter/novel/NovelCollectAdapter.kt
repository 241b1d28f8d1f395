/*
 * Adds a tick mode on top of the shared grid. The base class binds cover and name and routes taps
 * to onClick, which this class overrides to flip the item's select flag while in select mode. The
 * flag lives on each NovelData, so ticks survive rebinds until the page clears them.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/** The favourites grid. In select mode each cell shows whether it is ticked, and a tap ticks or unticks it instead of opening it. */
class NovelCollectAdapter(context: Context) : NovelItemAdapter(context, true) {
    var dataBean: MutableList<NovelData>? = null
        private set
    override val items get() = dataBean
    private var isSelect = false

    fun setData(list: MutableList<NovelData>) {
        dataBean = list
    }

    fun addData(list: MutableList<NovelData>) {
        // Appends to the current list when one exists. With no list yet, the given list is stored
        // as it is, and later additions change that same list.
        dataBean?.addAll(list) ?: setData(list)
    }

    fun setSelect(select: Boolean) {
        // Does not redraw; the page refreshes the adapter so the tick labels appear or disappear.
        isSelect = select
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataBean!![position]
        // Every cell has the tick label, but it is visible only in select mode; its text and
        // colour follow item.select.
        holder.itemView.findViewById<TextView>(R.id.select).apply {
            visibility = if (isSelect) View.VISIBLE else View.GONE
            text = if (item.select) "已选" else "未选"
            setBackgroundResource(if (item.select) R.color.primary else R.color.placeholder)
        }
    }

    override fun onClick(view: View, position: Int, item: NovelData) {
        // Outside select mode, the tap goes through the base class to the page's listener.
        if (!isSelect) return super.onClick(view, position, item)
        item.select = !item.select
        // Redraws only this cell, so its label switches between "未选" and "已选".
        notifyItemChanged(position)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, bean: NovelData)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener::onItemClick
    }
}
