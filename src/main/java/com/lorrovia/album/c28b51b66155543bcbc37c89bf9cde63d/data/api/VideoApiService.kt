/*
 * Retrofit interface and request bodies for short videos: the feed, lists, history, search,
 * collection and reports of broken resources. The paged list and history calls reuse
 * BookPageRequest.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoTotalListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Names one series, as videoDetails needs.
 */
data class VideoIdRequest(val videoId: String)

/**
 * Reports a broken resource in one chapter of a series; type is a free string.
 */
data class VideoAnomalyRequest(val videoId: String, val chapterId: String, val type: String)

data class VideoSearchRequest(val name: String)

/**
 * collect true adds the series and false removes it.
 */
data class VideoCollectRequest(val videoId: String, val collect: Boolean)

interface VideoApiService {
    /** The user's next batch of the feed. */
    @POST("video/home")
    suspend fun videoHomeList(): Response<BaseResponse<List<VideoData>>>

    /**
     * Answers a Boolean in the envelope.
     */
    @POST("video/resource/anomaly")
    suspend fun resourceAnomaly(@Body request: VideoAnomalyRequest): Response<BaseResponse<Boolean>>

    /**
     * Takes the same paging body as the history call below.
     */
    @POST("video/list")
    suspend fun findVideoList(@Body request: BookPageRequest): Response<BaseResponse<VideoTotalListData>>

    @POST("video/history")
    suspend fun findShelfList(@Body request: BookPageRequest): Response<BaseResponse<VideoTotalListData>>

    /** The series; opening it records it in the user's history. */
    @POST("video/details")
    suspend fun videoDetails(@Body request: VideoIdRequest): Response<BaseResponse<VideoDetailsData>>

    /**
     * Searches by name and answers one VideoTotalListData, with no paging fields in the body.
     */
    @POST("video/search")
    suspend fun videoSearch(@Body request: VideoSearchRequest): Response<BaseResponse<VideoTotalListData>>

    /** Collects or uncollects; answers whether the series is collected now. */
    @POST("video/collect")
    suspend fun videoCollect(@Body request: VideoCollectRequest): Response<BaseResponse<Boolean>>

    /**
     * Takes no body, so it has no paging parameters.
     */
    @POST("video/collect/list")
    suspend fun videoCollectList(): Response<BaseResponse<VideoTotalListData>>
}
