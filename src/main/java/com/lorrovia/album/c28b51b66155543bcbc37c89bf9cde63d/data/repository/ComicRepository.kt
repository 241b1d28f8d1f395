/*
 * Wraps the comic API: details, chapter opening and unlock config, ad and payment unlocks, home
 * banners and pages, browsing, search, classes, ranking and the shelf. Each method maps its
 * arguments onto a request object and runs the ComicApiService call in requestIO. It then passes
 * the result through handleResult and returns what checkResponse makes of code, message and body,
 * typed by the method's return type. The service is the only state; RetrofitConfig makes it on
 * first use.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChapterClickRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChapterConfigRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChapterUnlockExtraAdCompleteRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChapterUnlockExtraAdStartRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicDetailsRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicPayRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.NoAdUnlockRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ServerCallbackRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterContentData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NoAdUnlockData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicHomeRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicPageRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicRankingRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicShelfRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicClassLabelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicSearchRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BannerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SearchHotListData

class ComicRepository : BaseRepository() {
    private val comicService: ComicApiService by lazy { RetrofitConfig.createService(ComicApiService::class.java) }

    suspend fun comicDetails(id: String): ComicDetailsData {
        val response = handleResult(requestIO { comicService.comicDetails(ComicDetailsRequest(id)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * memberId, chapterId and type go into ChapterClickRequest by position, so their order here
     * must match that constructor.
     */
    suspend fun chapterClick(memberId: String, chapterId: String, type: String): ChapterContentData {
        val response = handleResult(requestIO { comicService.chapterClick(ChapterClickRequest(memberId, chapterId, type)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Always sends null as the third field of ChapterConfigRequest, so only the comic and chapter
     * ids take part.
     */
    suspend fun chapterConfig(comicId: String, chapterId: String): ChapterModuleItem {
        val response = handleResult(requestIO { comicService.chapterConfig(ChapterConfigRequest(comicId, chapterId, null)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sends ecpm and source as plain strings and returns the server's String answer unchanged.
     */
    suspend fun serverCallback(ecpm: String, source: String): String {
        val response = handleResult(requestIO { comicService.serverCallback(ServerCallbackRequest(ecpm, source)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The ids here are Long, unlike the String ids of the other methods, so callers convert before
     * calling. A non-numeric id therefore fails at that conversion, not in this method.
     */
    suspend fun chapterUnlockExtraAdStart(comicId: Long, chapterId: Long): String {
        val response = handleResult(requestIO { comicService.chapterUnlockExtraAdStart(ChapterUnlockExtraAdStartRequest(comicId, chapterId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Finishes an extra-ad unlock for taskToken. Start and complete are separate calls, and this
     * repository holds no state between them, so any value linking the two must be kept by the
     * caller.
     */
    suspend fun chapterUnlockExtraAdComplete(taskToken: String): String {
        val response = handleResult(requestIO { comicService.chapterUnlockExtraAdComplete(ChapterUnlockExtraAdCompleteRequest(taskToken)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Takes no arguments; the Boolean result comes straight from checkResponse.
     */
    suspend fun hdUnlock(): Boolean {
        val response = handleResult(requestIO { comicService.hdUnlock() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The four strings go into ComicPayRequest in this order. The PayOrderData result is the same
     * type that privateZonePay and OrderRepository.createOrder return.
     */
    suspend fun comicPay(comicId: String, chapterId: String, product: String, purchaseSource: String): PayOrderData {
        val response = handleResult(requestIO { comicService.comicPay(ComicPayRequest(comicId, chapterId, product, purchaseSource)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * double is forwarded as is into NoAdUnlockRequest; this method adds no logic of its own for
     * either value.
     */
    suspend fun noAdUnlock(double: Boolean): NoAdUnlockData {
        val response = handleResult(requestIO { comicService.noAdUnlock(NoAdUnlockRequest(double)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Takes no arguments, so the caller chooses nothing about the order that is created.
     */
    suspend fun privateZonePay(): PayOrderData {
        val response = handleResult(requestIO { comicService.privateZonePay() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Builds ComicHomeRequest from label alone, which leaves its paging values at their defaults.
     */
    suspend fun homeBanner(label: String): List<BannerData> {
        val response = handleResult(requestIO { comicService.homeBanner(ComicHomeRequest(label)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Uses the same request type as homeBanner, now with pageNo and pageSize; each page is a
     * separate call with its own pageNo.
     */
    suspend fun homePage(label: String, pageNo: Int, pageSize: Int): ComicTotalListData {
        val response = handleResult(requestIO { comicService.homePage(ComicHomeRequest(label, pageNo, pageSize)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Takes a ready-made ComicPageRequest, so the caller sets all filters and paging.
     */
    suspend fun comicPage(request: ComicPageRequest): ComicTotalListData {
        val response = handleResult(requestIO { comicService.comicPage(request) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * keyword goes unchanged into ComicSearchRequest; any trimming or empty check is up to the
     * caller.
     */
    suspend fun comicSearch(keyword: String): List<ComicData> {
        val response = handleResult(requestIO { comicService.comicSearch(ComicSearchRequest(keyword)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sent without a body; returns the hot-search list.
     */
    suspend fun searchHot(): List<SearchHotListData> {
        val response = handleResult(requestIO { comicService.searchHot() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sent without a body; returns the class labels.
     */
    suspend fun comicClass(): List<ComicClassLabelData> {
        val response = handleResult(requestIO { comicService.comicClass() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * pageNo, pageSize, type and sort go into ComicRankingRequest by position. type and sort are
     * both Strings, so swapping them still compiles.
     */
    suspend fun comicRanking(pageNo: Int, pageSize: Int, type: String, sort: String): ComicTotalListData {
        val response = handleResult(requestIO { comicService.comicRanking(ComicRankingRequest(pageNo, pageSize, type, sort)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Builds ComicShelfRequest(type, pageNo, pageSize) by position, with type first, unlike
     * comicRanking, where the page values lead.
     */
    suspend fun comicShelf(type: String, pageNo: Int, pageSize: Int): ComicTotalListData {
        val response = handleResult(requestIO { comicService.comicShelf(ComicShelfRequest(type, pageNo, pageSize)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Reuses ComicShelfRequest with ids passed by name, so its page fields keep their defaults.
     * Passing the same type as comicShelf targets the list that was shown.
     */
    suspend fun comicShelfDelete(type: String, ids: List<String>): Boolean {
        val response = handleResult(requestIO { comicService.comicShelfDelete(ComicShelfRequest(type, ids = ids)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
