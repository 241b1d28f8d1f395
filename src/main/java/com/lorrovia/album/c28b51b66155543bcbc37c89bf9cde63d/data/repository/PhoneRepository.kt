/*
 * Wraps four phone endpoints of PhoneApiService, each sending the phone number alone
 * (PhoneRequest) or with a code (PhoneCodeRequest). Every method runs the call inside requestIO,
 * unwraps it with handleResult, then passes the status code, message and body to checkResponse and
 * returns its String.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.PhoneApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.PhoneCodeRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.PhoneRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig

/** Binding and unbinding the user's phone with a code the server sends to it. */
class PhoneRepository : BaseRepository() {
    /**
     * Lazy, so no Retrofit service is created until one of the methods here is first called.
     */
    private val phoneService: PhoneApiService by lazy { RetrofitConfig.createService(PhoneApiService::class.java) }

    suspend fun checkPhoneNumberBoundByOtherAccount(phone: String): String {
        val response = handleResult(requestIO { phoneService.checkPhoneNumberBoundByOtherAccount(PhoneRequest(phone)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun obtainVerificationCode(phone: String): String {
        val response = handleResult(requestIO { phoneService.obtainVerificationCode(PhoneRequest(phone)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The phone and the code go together in one PhoneCodeRequest; unbindPhoneNumber sends the same
     * pair to its own endpoint.
     */
    suspend fun userBindPhone(phone: String, code: String): String {
        val response = handleResult(requestIO { phoneService.userBindPhone(PhoneCodeRequest(phone, code)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun unbindPhoneNumber(phone: String, code: String): String {
        val response = handleResult(requestIO { phoneService.unbindPhoneNumber(PhoneCodeRequest(phone, code)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
