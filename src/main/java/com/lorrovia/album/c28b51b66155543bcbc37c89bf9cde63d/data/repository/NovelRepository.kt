package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.NovelApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData

class NovelRepository : BaseRepository() {
    private val novelService: NovelApiService by lazy { RetrofitConfig.createService(NovelApiService::class.java) }

    suspend fun bookHome(): NovelHomeData {
        val response = handleResult(requestIO { novelService.bookHome() })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
