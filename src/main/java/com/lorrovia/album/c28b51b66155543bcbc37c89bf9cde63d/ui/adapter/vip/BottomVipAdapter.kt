/*
 * Keeps a single selected position. setData derives it from the server's selected flag, and a tap
 * moves it, redraws every cell and then tells the listener. Cells show the choice through the root
 * view's selected state.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemVipPriceBinding

/** VIP packages side by side, title and price; the picked one is marked, first the one the server flags selected. */
class BottomVipAdapter(private val context: Context) : RecyclerView.Adapter<BottomVipAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, priceData: VIPCenterListData?)
    }

    private var data: List<VIPCenterListData> = emptyList()
    private var listener: OnItemClickListener? = null
    /**
     * An index into data, never below 0.
     */
    var selectedPosition = 0
        private set

    class Holder(val binding: ItemVipPriceBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: ArrayList<VIPCenterListData>) {
        data = list
        /**
         * indexOfFirst returns -1 when no package is flagged, which is raised to 0 so the first
         * package is marked. When several are flagged, the first one wins.
         */
        selectedPosition = list.indexOfFirst { it.selected }.coerceAtLeast(0)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVipPriceBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.binding.title.text = item.title
        holder.binding.price.text = "\uffe5${item.price.orEmpty()}"
        // Every cell is rebound after a tap, so the root view is selected on exactly one cell.
        holder.binding.root.isSelected = position == selectedPosition
        holder.binding.root.setOnClickListener {
            // Read at tap time. NO_POSITION means the holder is no longer bound to a position, and
            // the tap is ignored.
            val picked = holder.bindingAdapterPosition
            if (picked == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedPosition = picked
            // The full redraw both clears the old cell and marks the new one.
            notifyDataSetChanged()
            // Called after selectedPosition is updated, so the listener sees the new choice.
            listener?.onItemClick(it, picked, data[picked])
        }
    }
}
