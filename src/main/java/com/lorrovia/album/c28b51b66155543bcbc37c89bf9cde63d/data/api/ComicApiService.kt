package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

data class ComicDetailsRequest(val id: String)

interface ComicApiService {
    @POST("comic/details")
    suspend fun comicDetails(@Body request: ComicDetailsRequest): Response<BaseResponse<ComicDetailsData>>

    /** Orders the private-zone VIP; the order stays unpaid until the payment provider confirms it. */
    @POST("private-zone/pay")
    suspend fun privateZonePay(): Response<BaseResponse<PayOrderData>>
}
