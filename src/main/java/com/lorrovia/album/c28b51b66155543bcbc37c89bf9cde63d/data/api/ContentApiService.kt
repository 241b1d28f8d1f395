/*
 * Declares three Retrofit interfaces: novels, picture albums under youliao/coimg, and general
 * behavior events. Each call is a suspending POST whose Response wraps the BaseResponse envelope.
 * A caller must check both the HTTP status and the envelope code before using data, which may be
 * null.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelChapterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelPageData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PictureDetailsListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoPictureListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Novel endpoints; lists come back either as NovelPageData pages or as plain lists.
 */
interface NovelApiService {
    @POST("book/home")
    suspend fun bookHome(): Response<BaseResponse<NovelHomeData>>

    @POST("book/search")
    suspend fun bookSearch(@Body request: BookSearchRecord): Response<BaseResponse<List<NovelData>>>

    /** The user's reading history. */
    @POST("book/bookshelf/list")
    suspend fun bookshelfList(@Body request: BookPageRequest): Response<BaseResponse<NovelPageData>>

    /**
     * Takes the same paging body as bookshelfList, but lists favorites instead of reading history.
     */
    @POST("book/favorite/list")
    suspend fun bookFavoriteList(@Body request: BookPageRequest): Response<BaseResponse<NovelPageData>>

    /**
     * Adds a favorite by the book's id and answers a String, not a Boolean.
     */
    @POST("book/favorite/add")
    suspend fun bookAddFavorite(@Body request: BookIdRequest): Response<BaseResponse<String>>

    /**
     * Deleting uses its own body type, BookDelectFavoriteRequest, rather than the BookIdRequest
     * that adding takes.
     */
    @POST("book/favorite/delete")
    suspend fun bookDeleteFavorite(@Body request: BookDelectFavoriteRequest): Response<BaseResponse<String>>

    /** "Guess you like". */
    @POST("book/lovely")
    suspend fun bookLovely(): Response<BaseResponse<List<NovelData>>>

    /**
     * Takes the same BookIdRequest body as bookAddFavorite.
     */
    @POST("book/details")
    suspend fun bookDetails(@Body request: BookIdRequest): Response<BaseResponse<NovelDetailsData>>

    /** A chapter's text; reading it puts the book on the user's bookshelf. */
    @POST("book/chapter")
    suspend fun bookChapter(@Body request: BookChapterRequest): Response<BaseResponse<NovelChapterData>>

    /**
     * Pages one class, chosen by its className rather than an id.
     */
    @POST("book/class/list")
    suspend fun bookClassList(@Body request: BookClassRequest): Response<BaseResponse<NovelPageData>>
}

/**
 * Picture album endpoints.
 */
interface YouliaoApiService {
    /**
     * A page of albums filtered by title.
     */
    @POST("youliao/coimg/home")
    suspend fun youliaoCoimgHome(@Body request: PictureListRequest): Response<BaseResponse<VideoPictureListData>>

    /**
     * The images of one album, chosen by its mid.
     */
    @POST("youliao/coimg/images")
    suspend fun youliaoCoimgImages(@Body request: PictureImagesRequest): Response<BaseResponse<PictureDetailsListData>>
}

interface BehaviorApiService {
    /**
     * Records one user behavior and answers a Boolean in the envelope.
     */
    @POST("behavior/add")
    suspend fun behaviorAdd(@Body request: BehaviorRequest): Response<BaseResponse<Boolean>>
}
