/*
 * Lists the user's collected series in a three-column grid from
 * VideoCollectViewModel.videoTotalListResult. The request is made in onResume rather than
 * initData, so coming back from VideoDetailsActivity after collecting or uncollecting shows the
 * current list. Each result replaces the adapter's data outright. Taps go through
 * VideoDetailsActivity.opener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video

import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVideoCollectBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoSeriesAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoCollectViewModel

/** 我的收藏: the series the user collected, reloaded each time the page shows; a tap opens details. */
class VideoCollectActivity : BaseActivity<ActivityVideoCollectBinding, VideoCollectViewModel>() {
    private val videoListAdapter by lazy { VideoSeriesAdapter(this) }

    override fun getViewBinding() = ActivityVideoCollectBinding.inflate(layoutInflater)

    override fun getViewModelClass() = VideoCollectViewModel::class.java

    override fun initObserver() {
        viewModel.videoTotalListResult.observe(this) {
            videoListAdapter.setData(it)
            videoListAdapter.notifyDataSetChanged()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        binding.topView.title.text = "我的收藏"
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = videoListAdapter
        videoListAdapter.setOnItemClickListener(VideoDetailsActivity.opener(this))
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first show as well, which is why initData loads nothing itself.
        viewModel.videoCollectList()
    }
}
