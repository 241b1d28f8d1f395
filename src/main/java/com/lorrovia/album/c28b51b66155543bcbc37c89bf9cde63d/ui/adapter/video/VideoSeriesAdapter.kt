/*
 * Holds the whole VideoTotalListData and binds its list, one series per cell; for paging, addData
 * grows that list in place. The ad-slot subclass relies on the open create and bind methods and on
 * dataBean being readable from outside.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoSeriesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemVideoBinding

/** A grid of series (cover and title); a tap hands the series to the listener. */
open class VideoSeriesAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dataBean: VideoTotalListData? = null
        private set
    private var listener: OnItemClickListener? = null

    /**
     * Only stores the data; the caller notifies the adapter.
     */
    fun setData(data: VideoTotalListData) {
        dataBean = data
    }

    /** Appends a page after the series already shown. */
    fun addData(data: VideoTotalListData) {
        // When data with a list is present, the new page is appended to it. With no data yet, or a
        // null list, the new page becomes the whole data.
        dataBean?.list?.addAll(data.list) ?: setData(data)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Zero cells when there is no data or no list.
     */
    override fun getItemCount() = dataBean?.list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(ItemVideoBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataBean!!.list[position]
        // The cast holds because this class creates only Holder, so a subclass with other view
        // types must handle their binds itself.
        val binding = (holder as Holder).binding
        binding.name.text = item.title
        GlideUtil.loadImage(context, item.img, binding.img)
        // The listener gets the bind-time position and the series object itself.
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
    }

    class Holder(val binding: ItemVideoBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, videoBean: VideoSeriesData)
    }
}
