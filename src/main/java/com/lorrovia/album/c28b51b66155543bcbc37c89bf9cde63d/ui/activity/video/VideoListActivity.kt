/*
 * Shows a paged two-column grid of video series and mixes native ad slots into it. initData builds
 * the grid, wires the buttons and the refresh and load-more gestures, then asks VideoListViewModel
 * for page 1. initObserver takes each result, pads full pages with blank entries for ads, and
 * either replaces the adapter's data or appends to it. pageNo is shared by both sides: the
 * gestures change it before requesting, and the observer reads it to choose between replace and
 * append.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoSeriesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVideoListBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoListAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoListViewModel

/**
 * 视频列表
 */
class VideoListActivity : BaseActivity<ActivityVideoListBinding, VideoListViewModel>() {

    private val TAG = "VideoListActivity"
    private var videoListAdapter: VideoListAdapter? = null //    适配器
    /**
     * Page requested most recently; 1 means the observer replaces the list rather than appending.
     */
    var pageNo: Int = 1//    页码
    /**
     * A page of exactly this size counts as full and gets three ad slots, growing to 21 rows.
     */
    val pageSize: Int = 18//    每页显示条数

    /**
     * Resolved on first use from the shared App instance and only passed to the native ad
     * delegate.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivityVideoListBinding {
        return ActivityVideoListBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<VideoListViewModel> {
        return VideoListViewModel::class.java
    }

    override fun initObserver() {
//        影视列表结果  Live_data
        viewModel.videoTotalListResult.observe(this@VideoListActivity) {
//            插入信息流广告
            if (it.list.size == pageSize) {
                // Inserting in ascending order keeps each index final: the blank at 6 shifts
                // nothing before 13, so blanks land at 6, 13 and 20, the positions the span lookup
                // widens. Shorter pages get no blanks.
                it.list.add(6, VideoSeriesData())
                it.list.add(13, VideoSeriesData())
                it.list.add(20, VideoSeriesData())
            }

            // pageNo is read when the result arrives, so a refresh that reset it to 1 makes the
            // next result replace everything.
            if (pageNo == 1) {
                videoListAdapter?.setData(it)
                videoListAdapter?.notifyDataSetChanged()
            } else {
                // The page's rows, ad slots included, are inserted at the old end of the list.
                val preSize = videoListAdapter?.itemCount ?: 0
                videoListAdapter?.addData(it)
                videoListAdapter?.notifyItemRangeInserted(preSize, it.list.size)
            }
        }

//        错误状态  Live_data
        viewModel.errorState.observe(this@VideoListActivity) {
            // Each error is both logged and shown to the user as a toast.
            LogUtil.d(TAG, "errorState: $it")
            ToastUtil.showMessage(it)
        }
//        加载状态  Live_data
        viewModel.loadingState.observe(this@VideoListActivity) {
            when (it) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }
            }
        }
    }

    override fun initData() {
        binding.topView.title.text = "全网短剧"
        videoListAdapter = VideoListAdapter(this@VideoListActivity)
        // Two columns; full-width rows come from the span lookup below.
        val gridLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // Every seventh position (6, 13, 20, 27...) spans both columns. A full page holds
                // 21 rows, a multiple of 7, so page 2 starts at 21 and its ad slots at 27, 34 and
                // 41 stay in step.
                return if ((position + 1) % 7 == 0) {
                    2
                } else {
                    1
                }
            }
        }
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = videoListAdapter

//        关键词搜索
        binding.search.setOnClickListener {
            startActivity(Intent(this@VideoListActivity, VideoSearchActivity::class.java))
        }
//        观看历史
        binding.history.setOnClickListener {
            startActivity(Intent(this@VideoListActivity, VideoHistoryActivity::class.java))
        }
//        收藏
        binding.vip.setOnClickListener {
            startActivity(Intent(this@VideoListActivity, VideoCollectActivity::class.java))
        }
//        刷新
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            pageNo = 1
            // Resetting pageNo first makes the observer replace the list instead of appending.
            viewModel.getFindVideoList(pageNo, pageSize)
            // Ends the spinner right after issuing the request, not when the data arrives.
            refreshLayout.finishRefresh()
        }

//        加载
        binding.refreshLayout.setOnLoadMoreListener {
            // Incremented before the request so the observer sees a page above 1 and appends.
            pageNo++
            viewModel.getFindVideoList(pageNo, pageSize)
            it.finishLoadMore()
        }

//        视频点击
        videoListAdapter?.setOnItemClickListener(object : VideoListAdapter.OnItemClickListener {
            // The adapter supplies the tapped item; its id goes to the details screen under the
            // "videoId" extra.
            override fun onItemClick(view: View?, position: Int, videoBean: VideoSeriesData) {
                val intent = Intent(this@VideoListActivity, VideoDetailsActivity::class.java)
                intent.putExtra("videoId", videoBean.id)
                startActivity(intent)
            }

            // Called by the adapter with a container for an ad slot; the native ad is placed there
            // and reported through adsViewModel under the video-list trigger, with
            // App.isShortVideoVip() as the last argument.
            override fun addAdsView(adsView: ViewGroup) {
                AdShowManager.showNativeAd(
                    this@VideoListActivity,
                    adsView,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.VIDEO_LIST_NATIVE.value) {},
                    App.isShortVideoVip()
                )
            }
        })

        binding.classicsHeader.setEnableLastTime(false)

        // Initial load of page 1, made after the adapter and listeners exist so the first result
        // has somewhere to go.
        viewModel.getFindVideoList(pageNo, pageSize)
    }
}
