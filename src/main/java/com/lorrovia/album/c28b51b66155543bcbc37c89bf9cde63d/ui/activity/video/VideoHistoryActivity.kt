/*
 * Shows the video history as a paged three-column grid, and tapping an item opens
 * VideoDetailsActivity. Pull-to-refresh and load-more both update pageNo, then call findShelfList
 * on the view model. The observer on videoTotalListResult reads that same pageNo to decide whether
 * a page replaces the list or is appended. pageNo is therefore shared state between the listeners
 * and the observer, and it has to be set before each request.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoSeriesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVideoHistoryBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoSeriesAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoHistoryViewModel

/**
 * 功能：视频历史
 **/
class VideoHistoryActivity : BaseActivity<ActivityVideoHistoryBinding, VideoHistoryViewModel>() {

    private val TAG = "VideoHistoryActivity"

    /**
     * The 1-based page to request next; 1 means the adapter's contents are replaced rather than
     * extended.
     */
    private var pageNo = 1
    val pageSize = 10

    private var videoListAdapter: VideoSeriesAdapter? = null
    var favoritesId = 0

    override fun getViewBinding(): ActivityVideoHistoryBinding {
        return ActivityVideoHistoryBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<VideoHistoryViewModel> {
        return VideoHistoryViewModel::class.java
    }

    override fun initObserver() {
        viewModel.apply {
            videoTotalListResult.observe(this@VideoHistoryActivity) {
                // Decided by pageNo at delivery time, not by the page the result belongs to; for
                // example, after two load-mores pageNo is 3 and the page is appended.
                if (pageNo == 1) {
                    videoListAdapter?.setData(it)
                    videoListAdapter?.notifyDataSetChanged()
                } else {
                    // The old size is where the appended page's rows are inserted.
                    val pos = videoListAdapter?.itemCount ?: 0
                    videoListAdapter?.addData(it)
                    // Only the new page's rows are announced, so existing rows keep their state;
                    // with 20 rows shown and 10 returned, positions 20 to 29 are inserted.
                    videoListAdapter?.notifyItemRangeInserted(pos, it.list.size)
                }
            }

            // Errors leave the adapter and pageNo untouched and are only logged and shown as a
            // toast.
            errorState.observe(this@VideoHistoryActivity) {
                LogUtil.d(TAG, "errorState: $it")
                ToastUtil.showMessage(it)
            }

            loadingState.observe(this@VideoHistoryActivity) {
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
    }

    override fun initData() {
        binding.apply {
            topView.title.text = "历史记录"
            videoListAdapter = VideoSeriesAdapter(this@VideoHistoryActivity)
            val layoutManager = GridLayoutManager(this@VideoHistoryActivity, 3)
            layoutManager.orientation = RecyclerView.VERTICAL
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = videoListAdapter

            // The adapter was assigned just above, so the non-null assertion cannot fail here.
            videoListAdapter!!.setOnItemClickListener(object : VideoSeriesAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int, videoBean: VideoSeriesData) {
                    // The details screen receives only the series id under the "videoId" key.
                    val intent = Intent(this@VideoHistoryActivity, VideoDetailsActivity::class.java).apply {
                        putExtra("videoId", videoBean.id)
                    }
                    startActivity(intent)
                }
            })

            // 下拉刷新
            refreshLayout.setOnRefreshListener {
                pageNo = 1
                viewModel.findShelfList(pageNo, pageSize)
                // The indicator is closed as soon as the request is issued, without waiting for
                // the response.
                it.finishRefresh()
            }

            // 上拉加载
            refreshLayout.setOnLoadMoreListener {
                pageNo += 1
                viewModel.findShelfList(pageNo, pageSize)
                it.finishLoadMore()
            }

            //设置 Header 为 没有刷新时间
            classicsHeader.setEnableLastTime(false)
        }

        // Loads the first page when the screen opens.
        viewModel.findShelfList(pageNo, pageSize)
    }
}
