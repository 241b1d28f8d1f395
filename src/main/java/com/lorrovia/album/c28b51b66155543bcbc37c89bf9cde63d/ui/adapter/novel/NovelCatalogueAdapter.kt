/*
 * Shows one row per chapter title of the NovelDetailsData given to setData, and reports taps by
 * position. getDataBean lets the page look up the chapter behind a reported position. setData does
 * not notify, so the caller refreshes the list.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemNovelChapterBinding

/** A novel's chapters, in the order of its bookChapter list. */
class NovelCatalogueAdapter(private val context: Context) : RecyclerView.Adapter<NovelCatalogueAdapter.Holder>() {
    private var dataBean: NovelDetailsData? = null
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setData(data: NovelDetailsData) {
        dataBean = data
    }

    fun getDataBean(): NovelDetailsData? = dataBean

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNovelChapterBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * No data, or no chapter list, gives zero rows, so the !! in onBindViewHolder is reached only
     * when data is present.
     */
    override fun getItemCount() = dataBean?.bookChapter?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.title.text = dataBean!!.bookChapter[position].title
        // Reads adapterPosition at tap time rather than keeping the bind-time position.
        holder.binding.root.setOnClickListener { mOnItemClickListener?.onItemClick(it, holder.adapterPosition) }
    }

    class Holder(val binding: ItemNovelChapterBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
