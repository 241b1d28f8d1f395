/*
 * Each entry is a pair of image URL and title. Glide draws the image, and the title is hidden when
 * null. setData replaces the list and redraws every cell. The page receives only the tapped
 * position and finds the picture in its own data.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.picture

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemPictureBinding

/** Pictures (image URL and an optional title), for the picture sets and a set's images; a tap gives the position. */
class PictureAdapter(private val context: Context, private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<PictureAdapter.Holder>() {
    private var data: List<Pair<String?, String?>> = emptyList()

    fun setData(data: List<Pair<String?, String?>>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPictureBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The first element of the pair is the image URL, the second the title.
        val (img, title) = data[position]
        GlideUtil.loadImage(context, img, holder.binding.img)
        holder.binding.title.text = title
        // Only a null title hides the view.
        holder.binding.title.visibility = if (title == null) View.GONE else View.VISIBLE
        // Passes the position captured when the cell was bound.
        holder.binding.root.setOnClickListener { onItemClick(position) }
    }

    class Holder(val binding: ItemPictureBinding) : RecyclerView.ViewHolder(binding.root)
}
