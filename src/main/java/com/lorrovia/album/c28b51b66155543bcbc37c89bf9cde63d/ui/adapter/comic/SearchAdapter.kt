/*
 * Shows comic search results with cover, name and author per row. setData replaces list without
 * notifying, so callers must notify. ComicRankingAdapter reuses these rows, adding its own name
 * text and click handling on top. The listener receives the item looked up by the current position
 * at click time.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemComicSearchBinding

/** The comic search results: cover, name and author a row (also the rankings' rows, through [ComicRankingAdapter]). */
open class SearchAdapter(private val context: Context) : RecyclerView.Adapter<SearchAdapter.Holder>() {
    class Holder(val binding: ItemComicSearchBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, bean: ComicData)
    }

    /**
     * Read-only outside this class and replaced rather than changed, so a subclass appends by
     * building a new list, as in list + data.
     */
    var list: List<ComicData> = emptyList()
        private set
    private var listener: OnItemClickListener? = null

    fun setData(data: List<ComicData>) {
        list = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemComicSearchBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.binding.name.text = item.name
        holder.binding.author.text = item.author
        GlideUtil.loadImage(context, item.img, holder.binding.img)
        // Both the position and the item are resolved at click time, not at bind time.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, list[holder.adapterPosition]) }
    }
}
