/*
 * Gives the wall page its own listener type and stores it as the base onItemClick; the cells come
 * from VipAssetAdapter.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip

import android.content.Context
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData

/** The exclusive wall page's list of walls. */
class ExclusiveWallAdapter(context: Context) : VipAssetAdapter(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: AssetListData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener::onItemClick
    }
}
