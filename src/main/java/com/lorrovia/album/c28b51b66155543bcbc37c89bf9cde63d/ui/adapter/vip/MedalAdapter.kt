/*
 * Gives the VIP nameplate grid a listener type extending the shared one and stores it as the base
 * onItemClick.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip

import android.content.Context

/** The VIP centre's nameplate grid. */
class MedalAdapter(context: Context) : VipAssetAdapter(context) {
    interface OnItemClickListener : VipAssetAdapter.OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClick = listener::onItemClick
    }
}
