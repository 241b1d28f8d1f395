/*
 * Maps positions to assets with an offset of one, so position 0 is an extra "none" cell with no
 * image. Whichever position setPage stored is marked as in use. setData only swaps the list, while
 * setPage redraws every cell. The avatar and nameplate subclasses add nothing but a typed listener
 * that fills onItemClickListener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemVipAssetBinding

/**
 * A decoration grid of the decoration page: cell 0 is "none" (it takes the decoration off), cell n is asset n - 1.
 * The selected cell (setPage) is marked; the others show whether their asset is locked or owned.
 */
abstract class SetAssetAdapter(private val context: Context) : RecyclerView.Adapter<SetAssetAdapter.Holder>() {
    class Holder(val binding: ItemVipAssetBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Null counts as no assets, but getItemCount still reports the one "none" cell.
     */
    var dataBean: List<AssetListData>? = null
        private set
    /**
     * An adapter position, not an index into dataBean, so 0 means the "none" cell is the one in
     * use.
     */
    private var page = 0

    fun setData(data: List<AssetListData>?) {
        dataBean = data
    }

    fun setPage(position: Int) {
        page = position
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: AssetListData?)
    }

    protected var onItemClickListener: OnItemClickListener? = null

    /**
     * One more than the asset count. For example, 3 assets give 4 cells, with positions 1 to 3
     * holding assets 0 to 2.
     */
    override fun getItemCount() = (dataBean?.size ?: 0) + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVipAssetBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // position - 1 undoes the offset of the "none" cell, and item stays null for cell 0.
        val item = if (position == 0) null else dataBean?.get(position - 1)
        holder.binding.name.text = if (position == 0) "不佩戴" else item?.assetName
        // Clearing the image on cell 0 stops a recycled holder from keeping an earlier asset's
        // picture.
        if (position == 0) holder.binding.img.setImageResource(0) else GlideUtil.loadImage(context, item?.img, holder.binding.img)
        // The in-use test comes first, so a selected locked asset reads "使用中". Cell 0 is blank
        // unless it is selected, and any unlock value other than 1 counts as not owned.
        holder.binding.state.text = when {
            position == page -> "使用中"
            position == 0 -> ""
            item?.unlock != 1 -> "未拥有"
            else -> "已拥有"
        }
        // Uses the same order as the label: in use first, then locked (never for cell 0),
        // otherwise owned.
        holder.binding.root.setBackgroundResource(
            when {
                position == page -> R.drawable.vip_item_using
                position != 0 && item?.unlock != 1 -> R.drawable.vip_item_locked
                else -> R.drawable.vip_item_owned
            }
        )
        // The listener gets the position including the offset, and null as the asset for the
        // "none" cell.
        holder.binding.root.setOnClickListener { onItemClickListener?.onItemClick(it, holder.adapterPosition, item) }
    }
}
