/*
 * Each call is a suspending POST returning a Response around BaseResponse. The interceptor in
 * RetrofitConfig adds the token header to all of them, identityLogin included.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AllConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginUser
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginValidData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PrivateZoneLayerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ProductSourceInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Start-up, session and user calls. */
interface SystemApiService {
    /**
     * Uploads error log text together with the app version and a log level.
     */
    @POST("system/error-logs")
    suspend fun uploadUserErrorLogs(@Body request: ErrorLogRequest): Response<BaseResponse<Boolean>>

    /**
     * Loads the whole configuration as one AllConfig.
     */
    @POST("system/all-config")
    suspend fun loadAllConfiguration(): Response<BaseResponse<AllConfig>>

    /**
     * Takes no body and answers a String.
     */
    @POST("system/open-app")
    suspend fun openApp(): Response<BaseResponse<String>>

    /**
     * Needs the recordsId carried in CloseAppRequest.
     */
    @POST("system/close-app")
    suspend fun closeApp(@Body request: CloseAppRequest): Response<BaseResponse<String>>

    /**
     * Sends the app's versionCode; SystemUpdataData describes the update answer.
     */
    @POST("system/version-update")
    suspend fun versionUpdate(@Body request: VersionUpdateRequest): Response<BaseResponse<SystemUpdataData>>

    /**
     * The prompt is closed per subChannelId, not per version.
     */
    @POST("system/version-update/close")
    suspend fun closeVersionUpdate(@Body request: CloseVersionUpdateRequest): Response<BaseResponse<Boolean>>

    /**
     * Logs in by boxId, adId and channel and answers LoginUser.
     */
    @POST("user/identity-login")
    suspend fun identityLogin(@Body request: IdentityLoginRequest): Response<BaseResponse<LoginUser>>

    /**
     * Takes no body, so only the token header identifies the session it checks.
     */
    @POST("user/login-valid")
    suspend fun loginValid(): Response<BaseResponse<LoginValidData>>

    @POST("user/info")
    suspend fun userInfo(): Response<BaseResponse<UserInfo>>

    /**
     * Answers the updated UserInfo, so no separate userInfo call is needed afterwards.
     */
    @POST("user/update")
    suspend fun updateUserInfo(@Body request: UpdateUserInfoRequest): Response<BaseResponse<UserInfo>>

    /**
     * Its answer can be stored with AppDataManager.setProductSourceInfo.
     */
    @POST("user/product-source")
    suspend fun productSourceInfo(): Response<BaseResponse<ProductSourceInfo>>

    @POST("user/private-zone-layer")
    suspend fun privateZoneLayer(): Response<BaseResponse<PrivateZoneLayerData>>

    @POST("teenager/list")
    suspend fun teenagerList(): Response<BaseResponse<List<TeenagerMainData>>>
}
