/*
 * Holds a single ComicTotalListData whose list is all pages loaded so far. addData copies it with
 * the new page appended, and remove copies it without the given ids. editing switches a tap from
 * reporting the comic to toggling its id in selected. Because selection is by id, it survives
 * paging and removals. Callers must notify after setData, addData, remove and after changing
 * editing.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicBookshelfItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemNovelGridBinding

/**
 * The comic shelf's grid (watch history, the bookshelf tabs): cover and name a cell. While [editing], a tap ticks or
 * unticks the comic ([selected]) instead of reporting it.
 */
class BookshelfAdapter(private val context: Context) : RecyclerView.Adapter<BookshelfAdapter.Holder>() {
    class Holder(val binding: ItemNovelGridBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, bean: ComicBookshelfItem?)
    }

    /** The pages loaded, as one. */
    var dataBean: ComicTotalListData? = null
        private set
    /**
     * Shows the tick labels on every cell and turns taps into toggles; callers must notify after
     * changing it.
     */
    var editing = false
    /** The ids of the ticked comics. */
    val selected = mutableSetOf<String>()
    private var listener: OnItemClickListener? = null

    fun setData(data: ComicTotalListData) {
        dataBean = data
    }

    fun addData(data: ComicTotalListData) {
        // With nothing loaded, the page becomes the data. Otherwise the lists are joined, for
        // example 10 + 10 gives 20 items, and every other field comes from the data already held.
        dataBean = dataBean?.run { copy(list = list + data.list) } ?: data
    }

    fun remove(ids: Collection<String>) {
        // With nothing loaded it stays null. Ids in selected are not cleared here.
        dataBean = dataBean?.run { copy(list = list.filter { it.id !in ids }) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * It is 0 before any data, so onBindViewHolder's !! is only reached once dataBean is set.
     */
    override fun getItemCount() = dataBean?.list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNovelGridBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataBean!!.list[position]
        // The tick is decided by id, so it follows the comic and not the cell.
        val ticked = item.id in selected
        holder.binding.name.text = item.name
        GlideUtil.loadImage(context, item.img, holder.binding.cover)
        holder.binding.select.visibility = if (editing) View.VISIBLE else View.GONE
        holder.binding.select.text = if (ticked) "已选" else "未选"
        holder.binding.select.setBackgroundResource(if (ticked) R.color.primary else R.color.placeholder)
        holder.binding.root.setOnClickListener {
            if (!editing) return@setOnClickListener listener?.onItemClick(it, holder.adapterPosition, item) ?: Unit
            // remove returns false when the id is absent, and then it is added, which makes this a
            // toggle. A comic with a null id cannot be ticked.
            item.id?.let { id -> if (!selected.remove(id)) selected.add(id) }
            // Only this cell is bound again, to show the new tick.
            notifyItemChanged(holder.adapterPosition)
        }
    }
}
