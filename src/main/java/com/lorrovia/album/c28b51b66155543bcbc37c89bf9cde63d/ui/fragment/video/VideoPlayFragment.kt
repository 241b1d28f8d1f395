package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentVideoPlayBinding

/**
 * One page of the short-video feed: a framework VideoView on the episode's URL. It plays once
 * [setPlay] asks, also when its view comes later; completion and play errors go to the listener.
 */
class VideoPlayFragment : BaseFragment<FragmentVideoPlayBinding, BaseViewModel>() {

    private var playListener: PlayListener? = null
    private var playing = false

    val videoBean: VideoData? get() = arguments?.getSerializable(DATA) as VideoData?

    /** The page's place in the feed's pager. */
    val position: Int get() = arguments?.getInt(POSITION) ?: 0

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentVideoPlayBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        binding.title.text = videoBean?.title
        binding.videoView.setOnCompletionListener { playListener?.playComplete(this) }
        // a video that can't play is reported, then the feed moves on as after its end
        binding.videoView.setOnErrorListener { _, _, _ ->
            playListener?.playError(this, position)
            playListener?.playComplete(this)
            true
        }
        binding.videoView.setVideoPath(videoBean?.videoUrl)
        if (playing) binding.videoView.start()
    }

    fun setPlayListener(listener: PlayListener) {
        playListener = listener
    }

    fun setPlay() {
        playing = true
        if (view != null) binding.videoView.start()
    }

    fun pause() {
        playing = false
        if (view != null) binding.videoView.pause()
    }

    interface PlayListener {
        fun playComplete(fragment: VideoPlayFragment?)
        fun playError(fragment: VideoPlayFragment?, position: Int)
    }

    companion object {
        private const val POSITION = "position"
        private const val DATA = "data"

        fun newInstance(position: Int, data: VideoData) = VideoPlayFragment().apply {
            arguments = Bundle().apply {
                putInt(POSITION, position)
                putSerializable(DATA, data)
            }
        }
    }
}
