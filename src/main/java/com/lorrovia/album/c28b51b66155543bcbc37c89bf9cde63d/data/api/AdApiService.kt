/*
 * Retrofit interface that reports one ad event per POST; the server answers a Boolean inside the
 * BaseResponse envelope.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AdApiService {

    @POST("ad/behavior/add")
    suspend fun adBehaviorAdd(@Body request: AdBehaviorRequest): Response<BaseResponse<Boolean>>
}
