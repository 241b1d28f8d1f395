/*
 * Two picture-set endpoints of YouliaoApiService: a paged list request that carries a title, and
 * the images of one set by its mid. Both run through requestIO, handleResult and checkResponse and
 * return the typed body.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.PictureImagesRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.PictureListRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.YouliaoApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PictureDetailsListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoPictureListData

/** The picture ("youliao") sets. */
class YouliaoRepository : BaseRepository() {
    private val youliaoService: YouliaoApiService by lazy { RetrofitConfig.createService(YouliaoApiService::class.java) }

    /**
     * pageNo, pageSize and title travel together in one PictureListRequest; each is sent as given.
     */
    suspend fun youliaoCoimgHome(pageNo: Int, pageSize: Int, title: String): VideoPictureListData {
        val response = handleResult(requestIO { youliaoService.youliaoCoimgHome(PictureListRequest(pageNo, pageSize, title)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * mid is passed unchanged in PictureImagesRequest; its value comes from the caller.
     */
    suspend fun youliaoCoimgImages(mid: String): PictureDetailsListData {
        val response = handleResult(requestIO { youliaoService.youliaoCoimgImages(PictureImagesRequest(mid)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
