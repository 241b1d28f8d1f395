/*
 * Each row is one home section, whose books are inflated as item_novel views into a plain
 * container rather than a nested list. Taps on "more", taps on books and the ad slot all go to the
 * one OnItemClickListener. setData swaps the list without notifying, so the page refreshes the
 * adapter afterwards.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelHomeListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemNovelSectionBinding

/** The novel home's class sections: a header with "more", the class's books, and a place for an ad. */
class NovelAdapter(private val context: Context) : RecyclerView.Adapter<NovelAdapter.Holder>() {
    private var data: MutableList<NovelHomeListData> = mutableListOf()
    private var listener: OnItemClickListener? = null

    fun setData(data: MutableList<NovelHomeListData>) {
        this.data = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNovelSectionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val section = data[position]
        holder.binding.bg.text = section.bg
        holder.binding.name.text = section.name
        // adapterPosition is read at tap time, so the reported section follows any moves since the
        // bind.
        holder.binding.more.setOnClickListener { listener?.onClassClick(it, holder.adapterPosition) }
        // Holders are recycled, so without this clear a reused section would keep the previous
        // section's books and append these after them.
        holder.binding.books.removeAllViews()
        // A null classification list gives a section with no books.
        section.classification.orEmpty().forEachIndexed { index, book ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_novel, holder.binding.books, false)
            // bindNovel is the same filler the novel list adapters use; it skips label and intro
            // when the layout has no such view.
            bindNovel(context, row, book)
            // index is the book's place within its section and adapterPosition the section's
            // place, so the listener can locate the book in data.
            row.setOnClickListener { listener?.onItemClick(it, index, holder.adapterPosition, book.id) }
            holder.binding.books.addView(row)
        }
        // Emptied on each bind, so the listener's fresh ad view is not stacked on top of the one
        // from an earlier bind.
        holder.binding.adsView.removeAllViews()
        listener?.addAdsView(holder.binding.adsView, position)
    }

    class Holder(val binding: ItemNovelSectionBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, groupPosition: Int, id: String)
        fun onClassClick(view: View, position: Int)
        fun addAdsView(adsView: ViewGroup, position: Int)
    }
}
