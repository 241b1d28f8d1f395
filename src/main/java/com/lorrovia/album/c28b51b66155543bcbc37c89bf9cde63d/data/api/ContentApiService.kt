package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PictureDetailsListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoPictureListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface NovelApiService {
    @POST("book/home")
    suspend fun bookHome(): Response<BaseResponse<NovelHomeData>>
}

interface YouliaoApiService {
    @POST("youliao/coimg/home")
    suspend fun youliaoCoimgHome(@Body request: PictureListRequest): Response<BaseResponse<VideoPictureListData>>

    @POST("youliao/coimg/images")
    suspend fun youliaoCoimgImages(@Body request: PictureImagesRequest): Response<BaseResponse<PictureDetailsListData>>
}

interface BehaviorApiService {
    @POST("behavior/add")
    suspend fun behaviorAdd(@Body request: BehaviorRequest): Response<BaseResponse<Boolean>>
}
