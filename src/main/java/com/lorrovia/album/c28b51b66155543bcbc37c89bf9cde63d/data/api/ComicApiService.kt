package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterContentData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NoAdUnlockData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

data class ComicDetailsRequest(val id: String)

/** [type]: "1" reading, "3" unlocked by ads. */
data class ChapterClickRequest(val memberId: String, val chapterId: String, val type: String)

data class ServerCallbackRequest(val ecpm: String, val source: String)

/** [product]: "chapter" or "comicVip". */
data class ComicPayRequest(val comicId: String, val chapterId: String, val product: String, val purchaseSource: String)

data class NoAdUnlockRequest(val double: Boolean)

interface ComicApiService {
    @POST("comic/details")
    suspend fun comicDetails(@Body request: ComicDetailsRequest): Response<BaseResponse<ComicDetailsData>>

    @POST("comic/chapter/click")
    suspend fun chapterClick(@Body request: ChapterClickRequest): Response<BaseResponse<ChapterContentData>>

    @POST("comic/chapter/config")
    suspend fun chapterConfig(@Body request: ChapterConfigRequest): Response<BaseResponse<ChapterModuleItem>>

    /** A completed reward ad: the server opens the pending chapter and answers its id. */
    @POST("comic/ad/callback")
    suspend fun serverCallback(@Body request: ServerCallbackRequest): Response<BaseResponse<String>>

    @POST("comic/chapter/extra-ad/start")
    suspend fun chapterUnlockExtraAdStart(@Body request: ChapterUnlockExtraAdStartRequest): Response<BaseResponse<String>>

    @POST("comic/chapter/extra-ad/complete")
    suspend fun chapterUnlockExtraAdComplete(@Body request: ChapterUnlockExtraAdCompleteRequest): Response<BaseResponse<String>>

    @POST("comic/hd/unlock")
    suspend fun hdUnlock(): Response<BaseResponse<Boolean>>

    /** Orders a chapter or comic VIP; the order stays unpaid until the payment provider confirms it. */
    @POST("comic/pay")
    suspend fun comicPay(@Body request: ComicPayRequest): Response<BaseResponse<PayOrderData>>

    @POST("comic/no-ad/unlock")
    suspend fun noAdUnlock(@Body request: NoAdUnlockRequest): Response<BaseResponse<NoAdUnlockData>>

    /** Orders the private-zone VIP; the order stays unpaid until the payment provider confirms it. */
    @POST("private-zone/pay")
    suspend fun privateZonePay(): Response<BaseResponse<PayOrderData>>
}
