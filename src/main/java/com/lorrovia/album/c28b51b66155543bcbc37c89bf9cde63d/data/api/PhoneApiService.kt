/*
 * Phone binding calls. First check the number, then request a code, then bind or unbind with that
 * code. Each call answers a String flag rather than a Boolean.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's bound phone: each call answers "true" or "false". */
interface PhoneApiService {
    /** "true" when another account holds the number. */
    @POST("user/phone/check")
    suspend fun checkPhoneNumberBoundByOtherAccount(@Body request: PhoneRequest): Response<BaseResponse<String>>

    /**
     * Asks for a verification code for the number in PhoneRequest.
     */
    @POST("user/phone/code")
    suspend fun obtainVerificationCode(@Body request: PhoneRequest): Response<BaseResponse<String>>

    @POST("user/phone/bind")
    suspend fun userBindPhone(@Body request: PhoneCodeRequest): Response<BaseResponse<String>>

    @POST("user/phone/unbind")
    suspend fun unbindPhoneNumber(@Body request: PhoneCodeRequest): Response<BaseResponse<String>>
}

data class PhoneRequest(val phone: String)

/**
 * code is the one obtained through obtainVerificationCode.
 */
data class PhoneCodeRequest(val phone: String, val code: String)
