/*
 * Wraps the member endpoints of MemberApiService as suspend functions: paged comic and equity
 * lists, a per-user asset list, and two actions (drawing an equity and applying an asset) that
 * return Boolean. Every method follows the same path: pack the arguments into a request object,
 * run the service call inside requestIO, pass that outcome through handleResult, then give the
 * status code, message and body to checkResponse from BaseRepository. The only shared state is the
 * lazily built service, so callers need no setup and must only call from a coroutine.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.AssetListRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.DrawEquitiesRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.MemberApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.MemberComicListRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.MemberListRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.UseToAssetRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.EquitiesListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.MemberComicListData

class MemberRepository : BaseRepository() {

    /**
     * Built by RetrofitConfig on first access, then reused by every method on this instance;
     * Kotlin's default lazy synchronizes that first creation across threads.
     */
    private val memberService: MemberApiService by lazy {
        RetrofitConfig.createService(MemberApiService::class.java)
    }

    suspend fun memberComicList(pageNo:Int,
                                pageSize:Int,
                                classId:String,
                                serialize:String,
                                sort:String): List<MemberComicListData> {
        // Values are passed to the constructor by position, so several String parameters here
        // could be swapped without a compile error and land in the wrong request fields.
        val params = MemberComicListRequest(pageNo,pageSize,classId,serialize,sort)
        val response = handleResult(requestIO { memberService.memberComicList(params) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun equitiesList(pageNo:Int,
                             pageSize:Int): List<EquitiesListData> {
        val params = MemberListRequest(pageNo,pageSize)
        val response = handleResult(requestIO { memberService.equitiesList(params) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun assetList(userId:String,
                          equityType:String): List<AssetListData> {
        val params = AssetListRequest(userId,equityType)
        val response = handleResult(requestIO { memberService.assetList(params) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun drawEquities(equityId:String): Boolean {
        val params = DrawEquitiesRequest(equityId)
        val response = handleResult(requestIO { memberService.drawEquities(params) })
        // The body is checked as a Boolean here and in useToAsset, while the three list methods
        // check it as a typed list.
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun useToAsset(userId:String,
                          useDress:String,
                          userAssetId:String,
                          equityType:String): Boolean {
        val params = UseToAssetRequest(userId,useDress,userAssetId,equityType)
        val response = handleResult(requestIO { memberService.useToAsset(params) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
