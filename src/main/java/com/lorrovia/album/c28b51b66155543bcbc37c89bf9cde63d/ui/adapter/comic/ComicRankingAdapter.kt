package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/** A ranking: the search result rows with the rank before the name; a tap reports the ranking's period ([setSort]). */
class ComicRankingAdapter(context: Context) : SearchAdapter(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, sort: String?)
    }

    private var sort: String? = null
    private var listener: OnItemClickListener? = null

    /** The ranking rows hold no ads, so the view model is not kept. */
    fun setAdsViewModel(@Suppress("UNUSED_PARAMETER") adsViewModel: AdsViewModel) {}

    fun setSort(sort: String) {
        this.sort = sort
    }

    fun addData(data: List<ComicData>) = setData(list + data)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.binding.name.text = "${position + 1}. ${list[position].name}"
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, sort) }
    }
}
