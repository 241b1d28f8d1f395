/*
 * Binds each equity's name, plus a label and background chosen from drawStatus, and passes taps on
 * with the equity looked up again at tap time. setData does not notify, so the page refreshes the
 * adapter afterwards.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.EquitiesListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemVipGiftBinding

/** The VIP gift equities; an equity that can be drawn now (drawStatus 1) looks different from one that cannot. */
class GiftAdapter(private val context: Context) : RecyclerView.Adapter<GiftAdapter.Holder>() {
    class Holder(val binding: ItemVipGiftBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: EquitiesListData?)
    }

    private var dataBean: List<EquitiesListData>? = null
    private var listener: OnItemClickListener? = null

    /**
     * Null data gives no cells.
     */
    fun setData(data: List<EquitiesListData>?) {
        dataBean = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = dataBean?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVipGiftBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataBean?.get(position)
        holder.binding.name.text = item?.equityName
        // Only drawStatus 1 opens the equity. Any other value, or a null item, uses the locked
        // background that the asset grids also use.
        val open = item?.drawStatus == 1
        holder.binding.state.text = if (open) "领取" else "不可领取"
        holder.binding.root.setBackgroundResource(if (open) R.drawable.vip_gift_open else R.drawable.vip_item_locked)
        // Both position and equity are read at tap time, so they match the cell now in that place.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, dataBean?.get(holder.adapterPosition)) }
    }
}
