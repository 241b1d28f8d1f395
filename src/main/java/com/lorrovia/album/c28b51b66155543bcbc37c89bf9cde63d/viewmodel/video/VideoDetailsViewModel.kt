/*
 * Makes two requests on one repository: the details of a series, and setting its collected state.
 * Each result has its own LiveData, and failures go to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.VideoRepository

/** A series with its episodes, and collecting it. */
class VideoDetailsViewModel : BaseViewModel() {
    private val videoRepository: VideoRepository by lazy { VideoRepository() }

    val videoDetailsResult = MutableLiveData<VideoDetailsData>()
    val videoCollectResult = MutableLiveData<Boolean>()

    fun videoDetails(videoId: String) {
        launchRequest(
            request = { videoDetailsResult.value = videoRepository.videoDetails(videoId) },
            error = { errorState.value = it }
        )
    }

    /**
     * The collect flag passes through unchanged, and videoCollectResult gets the repository's
     * Boolean. videoDetailsResult is not reloaded afterward.
     */
    fun videoCollect(videoId: String, collect: Boolean) {
        launchRequest(
            request = { videoCollectResult.value = videoRepository.videoCollect(videoId, collect) },
            error = { errorState.value = it }
        )
    }
}
