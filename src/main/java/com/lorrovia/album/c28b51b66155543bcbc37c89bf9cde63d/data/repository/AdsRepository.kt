/*
 * Reports ad behaviour to the server. adBehaviorAdd sends the given AdBehaviorRequest through an
 * AdApiService built on first use and returns the Boolean that checkResponse yields from the
 * reply.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.AdApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.AdBehaviorRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig

class AdsRepository : BaseRepository() {

    /**
     * RetrofitConfig builds this on the first call, not when the repository is constructed.
     */
    private val adService: AdApiService by lazy {
        RetrofitConfig.createService(AdApiService::class.java)
    }

    suspend fun adBehaviorAdd(request: AdBehaviorRequest): Boolean {
        val response = handleResult(requestIO { adService.adBehaviorAdd(request) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
