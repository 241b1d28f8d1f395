/*
 * Narrows the shared decoration grid's listener to a type of its own; the cells and their position
 * offset all come from SetAssetAdapter.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine

import android.content.Context

/** The decoration page's avatar-frame grid. */
class SetAvatarAdapter(context: Context) : SetAssetAdapter(context) {
    interface OnItemClickListener : SetAssetAdapter.OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
