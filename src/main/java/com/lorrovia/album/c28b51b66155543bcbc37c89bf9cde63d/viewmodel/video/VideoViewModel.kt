/*
 * Makes two requests. The feed batch goes to videoHomeListResult, with its failures going to
 * errorState. The playback report has no result and its own error handler, so its failures never
 * reach errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.VideoRepository

/** The short-video feed, a batch a call, and reports of videos that fail to play. */
class VideoViewModel : BaseViewModel() {
    private val videoRepository: VideoRepository by lazy { VideoRepository() }

    val videoHomeListResult = MutableLiveData<List<VideoData>>()

    /**
     * Each batch replaces the last list, and earlier batches are not kept here.
     */
    fun videoHomeList() {
        launchRequest(
            request = { videoHomeListResult.value = videoRepository.videoHomeList() },
            error = { errorState.value = it }
        )
    }

    /** A failed report is only logged. */
    fun resourceAnomaly(videoId: String, chapterId: String, type: String) {
        // videoId, chapterId and type pass through unchanged, and the repository's return value is
        // dropped.
        launchRequest(
            request = { videoRepository.resourceAnomaly(videoId, chapterId, type) },
            error = { LogUtil.e("VideoViewModel", "resourceAnomaly failed: $it") }
        )
    }
}
