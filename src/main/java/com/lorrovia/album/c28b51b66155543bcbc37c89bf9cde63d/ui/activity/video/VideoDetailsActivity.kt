/*
 * Loads a series by the "videoId" extra through VideoDetailsViewModel.videoDetails and builds one
 * TextView per episode. Tapping an episode plays it in the page's VideoView. The collect state
 * lives in collected, set by showCollected both from the details and from each videoCollectResult.
 * A tap sends the opposite of that flag, so the request follows the server's last answer, not the
 * previous tap. The companion's opener lets the list screens share one click handler.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoSeriesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityVideoDetailsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoSeriesAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoDetailsViewModel

/**
 * 短剧详情 (extra videoId): the series' cover, title and episodes; a tapped episode plays. Opening
 * it records the series in the user's history; the collect button collects or uncollects it.
 */
class VideoDetailsActivity : BaseActivity<ActivityVideoDetailsBinding, VideoDetailsViewModel>() {
    /**
     * The last known collect state. It is false until the details arrive.
     */
    private var collected = false

    override fun getViewBinding() = ActivityVideoDetailsBinding.inflate(layoutInflater)

    override fun getViewModelClass() = VideoDetailsViewModel::class.java

    override fun initObserver() {
        viewModel.videoDetailsResult.observe(this) { details ->
            binding.name.text = details.title
            GlideUtil.loadImage(this, details.img, binding.cover)
            showCollected(details.collected)
            // Cleared first, so a repeated details result does not duplicate the episode rows.
            binding.episodes.removeAllViews()
            details.episodes.orEmpty().forEach { episode ->
                val item = TextView(this)
                item.text = episode.title
                // Padding is in pixels.
                item.setPadding(24, 16, 24, 16)
                item.setOnClickListener { play(episode) }
                binding.episodes.addView(item)
            }
        }
        viewModel.videoCollectResult.observe(this) { showCollected(it) }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        val videoId = intent.getStringExtra("videoId") ?: ""
        // For example, with collected true this sends videoCollect(videoId, false).
        binding.collect.setOnClickListener { viewModel.videoCollect(videoId, !collected) }
        viewModel.videoDetails(videoId)
    }

    private fun showCollected(collected: Boolean) {
        this.collected = collected
        binding.collect.text = if (collected) "已收藏" else "收藏"
        // The disabled colour only marks the state; the button stays clickable so the series can
        // be uncollected.
        binding.collect.setBackgroundResource(if (collected) R.color.button_disabled else R.color.primary)
    }

    /**
     * Replaces whatever episode was playing and makes the video view visible.
     */
    private fun play(episode: VideoData) {
        binding.playing.text = episode.title
        binding.videoView.visibility = View.VISIBLE
        binding.videoView.setVideoPath(episode.videoUrl)
        binding.videoView.start()
    }

    companion object {
        /** Opens the tapped series' details. */
        fun opener(context: Context) = object : VideoSeriesAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, videoBean: VideoSeriesData) {
                // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed to opener has to
                // be an activity.
                context.startActivity(Intent(context, VideoDetailsActivity::class.java).putExtra("videoId", videoBean.id))
            }
        }
    }
}
