/*
 * Holds nullable ComicData in list: a null entry becomes an ad cell of view type 1, and any other
 * entry a comic cell of type 0. Ad cells are empty FrameLayouts handed to addAdsView on every
 * bind, so that callback fills or refills the container each time. setData and addData do not
 * notify, so callers must do it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemComicBinding

/**
 * A grid of comic covers (the private zone, the comic home's label pages; the class page and 国漫 through
 * [ComicClassAdapter]). A null item is an ad slot: its cell is an empty container handed to [addAdsView].
 */
open class PrivateZoneComicAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private class Holder(val binding: ItemComicBinding) : RecyclerView.ViewHolder(binding.root)
    private class AdHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    /**
     * Public so subclasses such as ComicClassAdapter can read it; a null entry marks an ad slot.
     */
    val list = mutableListOf<ComicData?>()
    private var onItemClick: ((View, Int) -> Unit)? = null
    var addAdsView: ((ViewGroup) -> Unit)? = null

    fun setData(data: MutableList<out ComicData?>) {
        list.clear()
        list.addAll(data)
    }

    fun addData(data: MutableList<out ComicData?>) {
        list.addAll(data)
    }

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = list.size

    /**
     * For example, [a, null, b] gives view types 0, 1 and 0.
     */
    override fun getItemViewType(position: Int) = if (list[position] == null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) AdHolder(FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) else Holder(ItemComicBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An ad cell is handed only to the callback; if none is set, the container stays empty.
        if (holder is AdHolder) return addAdsView?.invoke(holder.container) ?: Unit
        val item = list[position]
        (holder as Holder).binding.name.text = item?.name
        GlideUtil.loadImage(context, item?.img, holder.binding.img)
        // adapterPosition is read at click time, so it follows moves made after binding.
        holder.binding.root.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition) }
    }
}
