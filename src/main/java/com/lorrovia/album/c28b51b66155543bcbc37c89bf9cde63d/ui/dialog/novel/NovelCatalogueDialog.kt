/*
 * Shows the chapter list of one novel in a bottom dialog-style list. initData builds the adapter
 * with a vertical layout manager and loads detailsBean. It wires back and sort buttons and
 * forwards item taps to itemClickListener along with detailsBean. The reverse button flips the
 * chapter list in place and redraws it. showAds is called once, inside initData, while item taps
 * read itemClickListener each time a tap happens. So a listener set after initData misses the ad
 * call but still gets taps.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.novel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogNovelCatalogueBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelCatalogueAdapter

import java.util.Collections

/**
 * @Description 小说目录
 */
class NovelCatalogueDialog(context: Context,
    private  val detailsBean: NovelDetailsData) :  BaseDialog<DialogNovelCatalogueBinding>(context,R.style.UpdataDialog)    {
    /**
     * Holds the constructor's context for building the adapter and layout manager in initData.
     */
    private val context: Context
    private var novelCatalogueAdapter: NovelCatalogueAdapter? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, detailsBean: NovelDetailsData)
        fun showAds(view: FrameLayout)
    }

    /**
     * Public so callers can set it, and it is read again on each tap.
     */
    var itemClickListener: OnItemClickListener? = null

    init{
        this.context = context
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogNovelCatalogueBinding {
        return DialogNovelCatalogueBinding.inflate(inflater)
    }

    override fun initData() {
        super.initData()
        //获取目录信息,并显示
        novelCatalogueAdapter = NovelCatalogueAdapter(context)
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerView.setLayoutManager(mLayoutManager)
        binding.recyclerView.adapter =novelCatalogueAdapter
        if (detailsBean != null) {
            novelCatalogueAdapter?.setData(detailsBean)
            novelCatalogueAdapter?.notifyDataSetChanged()
        }

        binding.back.setOnClickListener(View.OnClickListener { dismiss() })

        //倒序
        binding.paixu.setOnClickListener(View.OnClickListener {
            // Reverses the list in place: chapters A, B, C become C, B, A, and a second tap
            // restores A, B, C.
            Collections.reverse(novelCatalogueAdapter?.getDataBean()?.bookChapter)
            novelCatalogueAdapter?.notifyDataSetChanged()
        })
        novelCatalogueAdapter?.setOnItemClickListener(object :
            NovelCatalogueAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                if (itemClickListener != null) {
                    // Sends detailsBean along, so the receiver can find the chapter at that
                    // position.
                    itemClickListener?.onItemClick(view,position,detailsBean)
                }
            }
        })

        // Runs once per initData and passes the banner container for the listener to fill.
        itemClickListener?.showAds(binding.bannerAdView)
    }
}
