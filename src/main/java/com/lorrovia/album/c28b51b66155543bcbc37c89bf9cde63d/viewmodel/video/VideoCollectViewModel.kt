/*
 * Has one request with no arguments: the collected series list comes back whole from
 * VideoRepository and replaces videoTotalListResult. Failures go to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.VideoRepository

/** The series the user collected, newest first. */
class VideoCollectViewModel : BaseViewModel() {
    private val videoRepository: VideoRepository by lazy { VideoRepository() }

    val videoTotalListResult = MutableLiveData<VideoTotalListData>()

    /**
     * Takes no paging arguments, so each call reloads the same list.
     */
    fun videoCollectList() {
        launchRequest(
            request = { videoTotalListResult.value = videoRepository.videoCollectList() },
            error = { errorState.value = it }
        )
    }
}
