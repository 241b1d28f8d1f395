/*
 * Binds each asset's name and image and gives it one of three states. The avatar, nameplate and
 * wall subclasses only set onItemClick, each from its own listener type. There is no "none" cell
 * here, and the in-use mark comes from each asset's useDress flag rather than from a stored
 * position.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemVipAssetBinding

/** A grid of decoration assets of the VIP centre; each cell shows whether the asset is locked, owned or worn. */
abstract class VipAssetAdapter(private val context: Context) : RecyclerView.Adapter<VipAssetAdapter.Holder>() {
    class Holder(val binding: ItemVipAssetBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The elements are nullable, so a null entry binds as a locked cell with an empty name.
     */
    var dataBean: List<AssetListData?>? = null
        private set

    fun setData(data: List<AssetListData>?) {
        dataBean = data
    }

    /** The nameplate and wall grids' listener. */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: AssetListData?)
    }

    /** Set by each grid's setOnItemClickListener. */
    protected var onItemClick: ((View, Int, AssetListData?) -> Unit)? = null

    override fun getItemCount() = dataBean?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVipAssetBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // dataBean is non-null whenever any cell exists, because getItemCount returns 0 otherwise.
        val item = dataBean?.get(position)
        holder.binding.name.text = item?.assetName
        GlideUtil.loadImage(context, item?.img, holder.binding.img)
        val (state, background) = when {
            // unlock is checked first, so an asset counts as in use only when it is also unlocked.
            // For example, unlock 0 with useDress 1 shows "未拥有".
            item?.unlock != 1 -> "未拥有" to R.drawable.vip_item_locked
            item.useDress == 1 -> "使用中" to R.drawable.vip_item_using
            else -> "已拥有" to R.drawable.vip_item_owned
        }
        holder.binding.state.text = state
        holder.binding.root.setBackgroundResource(background)
        // Position and asset are both read at tap time, so they match the cell now in that place.
        holder.binding.root.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition, dataBean?.get(holder.adapterPosition)) }
    }
}
