/*
 * Like the avatar grid, adds only a listener type of its own and stores it into the shared
 * onItemClickListener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine

import android.content.Context

/** The decoration page's nameplate grid. */
class SetMedalAdapter(context: Context) : SetAssetAdapter(context) {
    interface OnItemClickListener : SetAssetAdapter.OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
