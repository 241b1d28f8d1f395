package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicDetailsRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData

class ComicRepository : BaseRepository() {
    private val comicService: ComicApiService by lazy { RetrofitConfig.createService(ComicApiService::class.java) }

    suspend fun comicDetails(id: String): ComicDetailsData {
        val response = handleResult(requestIO { comicService.comicDetails(ComicDetailsRequest(id)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun privateZonePay(): PayOrderData {
        val response = handleResult(requestIO { comicService.privateZonePay() })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
