/*
 * When search is tapped, sends the trimmed text of searchEt to VideoSearchViewModel.videoSearch.
 * Each videoTotalListResult is shown in a three-column grid and replaces the previous results.
 * Nothing loads before the first tap. Tapping a result opens VideoDetailsActivity through its
 * opener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video

import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVideoSearchBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoSeriesAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoSearchViewModel

/** 短剧搜索: the series whose name holds the text; a result opens its details. */
class VideoSearchActivity : BaseActivity<ActivityVideoSearchBinding, VideoSearchViewModel>() {
    private val videoListAdapter by lazy { VideoSeriesAdapter(this) }

    override fun getViewBinding() = ActivityVideoSearchBinding.inflate(layoutInflater)

    override fun getViewModelClass() = VideoSearchViewModel::class.java

    override fun initObserver() {
        viewModel.videoTotalListResult.observe(this) {
            videoListAdapter.setData(it)
            videoListAdapter.notifyDataSetChanged()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = videoListAdapter
        videoListAdapter.setOnItemClickListener(VideoDetailsActivity.opener(this))
        // trim removes surrounding spaces, so a blank box sends an empty query.
        binding.search.setOnClickListener { viewModel.videoSearch(binding.searchEt.text.toString().trim()) }
    }
}
