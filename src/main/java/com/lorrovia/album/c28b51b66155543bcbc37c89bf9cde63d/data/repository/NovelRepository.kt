/*
 * Wraps the novel API: home page, search, bookshelf, favourites, recommendations, details, chapter
 * text and class lists. bookHome spells out the three steps (requestIO, handleResult,
 * checkResponse). Every other method hands its service call to the private request helper, which
 * runs the same steps. The service is the only state; RetrofitConfig makes it on first use.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookChapterRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookClassRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookDelectFavoriteRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookIdRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookPageRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BookSearchRecord
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.NovelApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelChapterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelPageData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData
import retrofit2.Response

class NovelRepository : BaseRepository() {
    private val novelService: NovelApiService by lazy { RetrofitConfig.createService(NovelApiService::class.java) }

    suspend fun bookHome(): NovelHomeData {
        val response = handleResult(requestIO { novelService.bookHome() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * T is inferred from the service method's Response<BaseResponse<T>>, so each caller's declared
     * return type must match that T or the code does not compile. checkResponse turns the
     * BaseResponse body into that T.
     */
    private suspend fun <T> request(call: suspend () -> Response<BaseResponse<T>>): T {
        val response = handleResult(requestIO { call() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun bookSearch(bookName: String): List<NovelData> = request { novelService.bookSearch(BookSearchRecord(bookName)) }

    /**
     * The bookshelf and favourites both build the same BookPageRequest; each page is its own call.
     */
    suspend fun bookshelfList(pageNo: Int, pageSize: Int): NovelPageData = request { novelService.bookshelfList(BookPageRequest(pageNo, pageSize)) }

    suspend fun bookFavoriteList(pageNo: Int, pageSize: Int): NovelPageData = request { novelService.bookFavoriteList(BookPageRequest(pageNo, pageSize)) }

    /**
     * Uses the same BookIdRequest as bookDetails and returns the server's String answer.
     */
    suspend fun bookAddFavorite(id: String): String = request { novelService.bookAddFavorite(BookIdRequest(id)) }

    /** [bookIdList] as the favourites page sends it: the ids bracketed and comma-separated. */
    suspend fun bookDeleteFavorite(bookIdList: String): String = request { novelService.bookDeleteFavorite(BookDelectFavoriteRequest(bookIdList)) }

    suspend fun bookLovely(): List<NovelData> = request { novelService.bookLovely() }

    /**
     * The result carries the chapter list in reading order but no chapter text; bookChapter
     * fetches the text.
     */
    suspend fun bookDetails(id: String): NovelDetailsData = request { novelService.bookDetails(BookIdRequest(id)) }

    /**
     * To read on, pass the returned nextId as chapterId in the next call; an empty nextId means
     * the last chapter has been reached.
     */
    suspend fun bookChapter(bookId: String, chapterId: String): NovelChapterData = request { novelService.bookChapter(BookChapterRequest(bookId, chapterId)) }

    /**
     * className, pageNo and pageSize go into BookClassRequest by position.
     */
    suspend fun bookClassList(className: String, pageNo: Int, pageSize: Int): NovelPageData =
        request { novelService.bookClassList(BookClassRequest(className, pageNo, pageSize)) }
}
