package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BannerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterContentData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicClassLabelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NoAdUnlockData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SearchHotListData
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
/** The comic home page of a label (GIRL or BOY). */
data class ComicHomeRequest(val label: String, val pageNo: Int = 1, val pageSize: Int = 10)

data class ComicPageRequest(val pageNo: Int, val pageSize: Int, val serialize: String, val sort: String, val classId: Int, val types: String)

data class ComicSearchRequest(val keyword: String)

/** [type] "danman" or "hanman"; [sort] the period: "ri", "yue" or "zong". */
data class ComicRankingRequest(val pageNo: Int, val pageSize: Int, val type: String, val sort: String)

/** The user's shelf [type] ("collect" or "history"): a page of it, or the [ids] to delete from it. */
data class ComicShelfRequest(val type: String, val pageNo: Int = 1, val pageSize: Int = 10, val ids: List<String> = emptyList())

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

    @POST("comic/home/banner")
    suspend fun homeBanner(@Body request: ComicHomeRequest): Response<BaseResponse<List<BannerData>>>

    @POST("comic/home/page")
    suspend fun homePage(@Body request: ComicHomeRequest): Response<BaseResponse<ComicTotalListData>>

    @POST("comic/page")
    suspend fun comicPage(@Body request: ComicPageRequest): Response<BaseResponse<ComicTotalListData>>

    @POST("comic/search")
    suspend fun comicSearch(@Body request: ComicSearchRequest): Response<BaseResponse<List<ComicData>>>

    @POST("comic/class")
    suspend fun comicClass(): Response<BaseResponse<List<ComicClassLabelData>>>

    @POST("comic/ranking")
    suspend fun comicRanking(@Body request: ComicRankingRequest): Response<BaseResponse<ComicTotalListData>>

    @POST("comic/shelf")
    suspend fun comicShelf(@Body request: ComicShelfRequest): Response<BaseResponse<ComicTotalListData>>

    @POST("comic/shelf/delete")
    suspend fun comicShelfDelete(@Body request: ComicShelfRequest): Response<BaseResponse<Boolean>>

    /** The hot search words. */
    @POST("comic/search/hot")
    suspend fun searchHot(): Response<BaseResponse<List<SearchHotListData>>>
}
