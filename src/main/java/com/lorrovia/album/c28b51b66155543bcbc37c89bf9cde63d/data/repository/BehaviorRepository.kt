/*
 * Sends one user-behaviour record per call. behaviorAdd packs its nine strings into a
 * BehaviorRequest, posts it through a lazily built BehaviorApiService and returns checkResponse's
 * Boolean.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BehaviorApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.BehaviorRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig

class BehaviorRepository : BaseRepository() {
    /**
     * Created once per repository instance, on the first report.
     */
    private val behaviorService: BehaviorApiService by lazy { RetrofitConfig.createService(BehaviorApiService::class.java) }

    /** Reports one user behaviour; the nine values go to BehaviorRequest's fields in order. */
    suspend fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String,
        behaviorTarget: String, behaviorTargetType: String, contentName: String,
        contentDetail: String, referer: String, behaviorDetail: String
    ): Boolean {
        // The arguments are positional and all Strings. Swapping two of them, or reordering
        // BehaviorRequest's fields, still compiles but files the values under the wrong names.
        val params = BehaviorRequest(triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)
        val response = handleResult(requestIO { behaviorService.behaviorAdd(params) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
