package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData

/**
 * Novels as rows (cover, name, class, intro: item_novel) or grid cells (cover and name: item_novel_grid).
 * Each page's adapter keeps its own data and listener in the form its page calls.
 */
abstract class NovelItemAdapter(private val context: Context, private val grid: Boolean) : RecyclerView.Adapter<NovelItemAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** The novels shown. */
    protected abstract val items: List<NovelData>?

    /** A tap on a novel. */
    protected var onItemClick: ((View, Int, NovelData) -> Unit)? = null

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(if (grid) R.layout.item_novel_grid else R.layout.item_novel, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindNovel(context, holder.itemView, items!![position])
        holder.itemView.setOnClickListener { view ->
            items?.getOrNull(holder.adapterPosition)?.let { onClick(view, holder.adapterPosition, it) }
        }
    }

    protected open fun onClick(view: View, position: Int, item: NovelData) {
        onItemClick?.invoke(view, position, item)
    }
}

/** Fills a novel row or cell. */
fun bindNovel(context: Context, view: View, item: NovelData) {
    view.findViewById<TextView>(R.id.name).text = item.name
    view.findViewById<TextView?>(R.id.label)?.text = item.className
    view.findViewById<TextView?>(R.id.intro)?.text = item.content
    GlideUtil.loadImage(context, item.picH, view.findViewById<ImageView>(R.id.cover))
}
