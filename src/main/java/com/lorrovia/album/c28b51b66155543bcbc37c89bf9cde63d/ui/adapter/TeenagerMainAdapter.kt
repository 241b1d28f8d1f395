/*
 * Each row is one TeenagerMainData section. The section's children are inflated by hand into the
 * row's items container on every bind, instead of using a nested RecyclerView. A child's click
 * reports both the row position and the child's index, so the listener can locate it. setData only
 * swaps the list, and the caller has to notify.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemTeenagerChildBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemTeenagerMainBinding

/** Teen-mode sections: a title with "more", then the section's items. */
class TeenagerMainAdapter(private val context: Context) : RecyclerView.Adapter<TeenagerMainAdapter.Holder>() {
    private var data: List<TeenagerMainData> = emptyList()
    private var listener: OnItemClickListener? = null

    /**
     * Does not notify; the caller must refresh the view.
     */
    fun setData(data: List<TeenagerMainData>) {
        this.data = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemTeenagerMainBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.binding.name.text = item.name
        holder.binding.more.setOnClickListener { listener?.more(item) }
        // A recycled row still holds the previous section's children, so they are removed before
        // the new ones are added.
        holder.binding.items.removeAllViews()
        item.list.orEmpty().forEachIndexed { index, child ->
            val childBinding = ItemTeenagerChildBinding.inflate(LayoutInflater.from(context), holder.binding.items, false)
            childBinding.name.text = child.name
            GlideUtil.loadImage(context, child.img, childBinding.img)
            // position is the row captured at bind time, and index is the child's place in
            // item.list.
            childBinding.root.setOnClickListener { listener?.onItemClick(it, position, index, item, child) }
            holder.binding.items.addView(childBinding.root)
        }
    }

    class Holder(val binding: ItemTeenagerMainBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        /**
         * selectRow is the section's position and selectPos the child's index; this adapter always
         * passes a non-null item and child.
         */
        fun onItemClick(view: View, selectRow: Int, selectPos: Int, item: TeenagerMainData?, children: TeenagerItem?)
        fun more(item: TeenagerMainData?)
    }
}
