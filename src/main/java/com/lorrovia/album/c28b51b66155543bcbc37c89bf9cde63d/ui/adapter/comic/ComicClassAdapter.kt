package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** The class page's and the 国漫 grid: the cells of [PrivateZoneComicAdapter], with one listener for taps and the ad slots. */
class ComicClassAdapter(context: Context) : PrivateZoneComicAdapter(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun addAdsView(adsView: ViewGroup)
    }

    @JvmName("cells")
    fun getList() = list

    fun setOnItemClickListener(listener: OnItemClickListener) {
        setOnItemClickListener(listener::onItemClick)
        addAdsView = listener::addAdsView
    }
}
