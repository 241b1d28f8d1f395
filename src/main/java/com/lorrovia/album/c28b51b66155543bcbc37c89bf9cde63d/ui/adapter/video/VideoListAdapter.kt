/*
 * Gives positions whose series has a null id a separate view type, builds an empty FrameLayout for
 * them and asks the listener to fill it with an ad. All other positions go to VideoSeriesAdapter.
 * One listener does both jobs, so setOnItemClickListener keeps it here and also hands it to the
 * base class.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/** The series grid with ad slots: an item without an id is a box the listener fills with a native ad. */
class VideoListAdapter(context: Context) : VideoSeriesAdapter(context) {
    private var adsListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        adsListener = listener
        super.setOnItemClickListener(listener)
    }

    /**
     * The view type keeps ad boxes away from the base onBindViewHolder, which casts every holder
     * to its own Holder.
     */
    override fun getItemViewType(position: Int) = if (dataBean!!.list[position].id == null) AD_VIEW else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != AD_VIEW) return super.onCreateViewHolder(parent, viewType)
        val box = FrameLayout(parent.context)
        box.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(box) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType != AD_VIEW) return super.onBindViewHolder(holder, position)
        (holder.itemView as ViewGroup).removeAllViews()
        adsListener?.addAdsView(holder.itemView as ViewGroup)
    }

    interface OnItemClickListener : VideoSeriesAdapter.OnItemClickListener {
        fun addAdsView(adsView: ViewGroup)
    }

    companion object {
        /**
         * Any value other than 0, the type used for series cells.
         */
        private const val AD_VIEW = 1
    }
}
