/*
 * Maps each video endpoint to a one-line suspend function whose return type is inferred from
 * VideoApiService through the private data helper. The Retrofit call runs inside requestIO in the
 * suspend function itself. Its Result is then passed to data, which unwraps and checks it.
 * Changing a service method's response type therefore changes the public return type of the
 * matching function here without any edit to this class.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookPageRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VideoAnomalyRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VideoApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VideoCollectRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VideoIdRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VideoSearchRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import retrofit2.Response

/** The short videos: the feed, the series lists, details, collect and play-error reports. */
class VideoRepository : BaseRepository() {
    private val videoService: VideoApiService by lazy { RetrofitConfig.createService(VideoApiService::class.java) }

    /**
     * Not suspend: it only receives a finished Result, handles it with handleResult and returns
     * checkResponse's T from the BaseResponse body.
     */
    private fun <T> data(result: Result<Response<BaseResponse<T>>>): T =
        handleResult(result).let { checkResponse(it.code(), it.message(), it.body()) }

    suspend fun videoHomeList() = data(requestIO { videoService.videoHomeList() })

    suspend fun resourceAnomaly(videoId: String, chapterId: String, type: String) =
        data(requestIO { videoService.resourceAnomaly(VideoAnomalyRequest(videoId, chapterId, type)) })

    /**
     * Both list calls share BookPageRequest and pass pageNo and pageSize through unchanged, so
     * page numbering follows the server.
     */
    suspend fun findVideoList(pageNo: Int, pageSize: Int) = data(requestIO { videoService.findVideoList(BookPageRequest(pageNo, pageSize)) })

    suspend fun findShelfList(pageNo: Int, pageSize: Int) = data(requestIO { videoService.findShelfList(BookPageRequest(pageNo, pageSize)) })

    suspend fun videoDetails(videoId: String) = data(requestIO { videoService.videoDetails(VideoIdRequest(videoId)) })

    suspend fun videoSearch(name: String) = data(requestIO { videoService.videoSearch(VideoSearchRequest(name)) })

    /**
     * collect is sent as given in VideoCollectRequest, so one call serves both values.
     */
    suspend fun videoCollect(videoId: String, collect: Boolean) = data(requestIO { videoService.videoCollect(VideoCollectRequest(videoId, collect)) })

    suspend fun videoCollectList() = data(requestIO { videoService.videoCollectList() })
}
