/*
 * Retrofit interface for member-only comics, VIP equities and decoration assets, each a suspending
 * POST answered in the BaseResponse envelope.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.EquitiesListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.MemberComicListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MemberApiService {
    @POST("member/comic/list")
    suspend fun memberComicList(@Body request: MemberComicListRequest): Response<BaseResponse<List<MemberComicListData>>>

    /**
     * Paged by MemberListRequest; each item's drawStatus says whether it can still be drawn.
     */
    @POST("member/equities/list")
    suspend fun equitiesList(@Body request: MemberListRequest): Response<BaseResponse<List<EquitiesListData>>>

    @POST("member/asset/list")
    suspend fun assetList(@Body request: AssetListRequest): Response<BaseResponse<List<AssetListData>>>

    /**
     * Draws one equity by its id and answers a Boolean.
     */
    @POST("member/equities/draw")
    suspend fun drawEquities(@Body request: DrawEquitiesRequest): Response<BaseResponse<Boolean>>

    /**
     * Changes the useDress state of one of the user's assets, chosen by userAssetId and
     * equityType.
     */
    @POST("member/asset/use")
    suspend fun useToAsset(@Body request: UseToAssetRequest): Response<BaseResponse<Boolean>>
}
