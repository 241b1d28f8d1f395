/*
 * Fetches the series list page by page through VideoRepository.findVideoList. Each page replaces
 * videoTotalListResult, and failures reach errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.VideoRepository

/** The series list, a page a call. */
class VideoListViewModel : BaseViewModel() {
    private val videoRepository: VideoRepository by lazy { VideoRepository() }

    val videoTotalListResult = MutableLiveData<VideoTotalListData>()

    /**
     * Both numbers pass through unchanged, and since earlier pages are not kept here, any merging
     * happens with the observer.
     */
    fun getFindVideoList(pageNo: Int, pageSize: Int) {
        launchRequest(
            request = { videoTotalListResult.value = videoRepository.findVideoList(pageNo, pageSize) },
            error = { errorState.value = it }
        )
    }
}
