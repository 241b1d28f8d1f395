/*
 * Exposes the start-up and account endpoints of SystemApiService as suspend functions. Each one
 * builds its request object where needed, runs the call in requestIO and unwraps it with
 * handleResult. It then returns what checkResponse makes of the status code, message and body,
 * typed by the function's return type. Only loadAllConfiguration keeps state, by copying parts of
 * its result into AppDataManager. closeApp reads the session id from App.instance.recordsId
 * instead of taking it as an argument, so that field must be set before it is called.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.CloseAppRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.CloseVersionUpdateRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ErrorLogRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.IdentityLoginRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.SystemApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.UpdateUserInfoRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.VersionUpdateRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AllConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginUser
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginValidData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PrivateZoneLayerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ProductSourceInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo

/** App session, configuration, login and user calls of start-up. */
class SystemRepository : BaseRepository() {
    /**
     * Lazy, so the service is built through RetrofitConfig on the first call of any method here.
     */
    private val systemService: SystemApiService by lazy { RetrofitConfig.createService(SystemApiService::class.java) }

    /**
     * The log text, the app version and the level travel together in one ErrorLogRequest; the
     * Boolean is whatever checkResponse returns from the body.
     */
    suspend fun uploadUserErrorLogs(errorLogs: String, versionCode: String, logLevel: String): Boolean {
        val response = handleResult(requestIO { systemService.uploadUserErrorLogs(ErrorLogRequest(errorLogs, versionCode, logLevel)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /** All configuration; it is also kept in AppDataManager, since some callers discard the result. */
    suspend fun loadAllConfiguration(): AllConfig {
        val response = handleResult(requestIO { systemService.loadAllConfiguration() })
        val config = checkResponse(response.code(), response.message(), response.body())
        // Reached only after checkResponse has returned a config; sys and advertisement overwrite
        // the previous AppDataManager values, and the whole config is still returned to the
        // caller.
        AppDataManager.systemInfoData = config.sys
        AppDataManager.adData = config.advertisement
        return config
    }

    /** Opens a session record on the server; returns its id. */
    suspend fun openApp(): String? {
        // The return type is nullable, so callers must handle a response that carries no id.
        val response = handleResult(requestIO { systemService.openApp() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /** Closes the current session record (App.instance.recordsId); returns the closed record's id. */
    suspend fun closeApp(): String? {
        // orEmpty turns a null recordsId into an empty string, so the request is still sent when
        // no session id was stored.
        val response = handleResult(requestIO { systemService.closeApp(CloseAppRequest(App.instance.recordsId.orEmpty())) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun identityLogin(boxId: String, adId: String): LoginUser {
        // The channel is not a parameter: App.getChannel() is read at call time and sent with the
        // two ids.
        val response = handleResult(requestIO { systemService.identityLogin(IdentityLoginRequest(boxId, adId, App.getChannel())) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun loginValid(): LoginValidData {
        val response = handleResult(requestIO { systemService.loginValid() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun userInfo(): UserInfo {
        val response = handleResult(requestIO { systemService.userInfo() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Returns the UserInfo from the response body, not one built from the arguments.
     */
    suspend fun updateUserInfo(nickname: String, gender: String): UserInfo {
        val response = handleResult(requestIO { systemService.updateUserInfo(UpdateUserInfoRequest(nickname, gender)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun productSourceInfo(): ProductSourceInfo {
        val response = handleResult(requestIO { systemService.productSourceInfo() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun privateZoneLayer(): PrivateZoneLayerData {
        val response = handleResult(requestIO { systemService.privateZoneLayer() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The list type is fixed by this signature, so the body that checkResponse returns must be a
     * List<TeenagerMainData>.
     */
    suspend fun teenagerList(): List<TeenagerMainData> {
        val response = handleResult(requestIO { systemService.teenagerList() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * versionCode is sent as given; MainActivity passes the installed version code and reads the
     * update flag of the returned SystemUpdataData.
     */
    suspend fun versionUpdate(versionCode: Int): SystemUpdataData {
        val response = handleResult(requestIO { systemService.versionUpdate(VersionUpdateRequest(versionCode)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Takes a sub-channel id, not a version; the Boolean again comes straight from checkResponse.
     */
    suspend fun closeVersionUpdate(subChannelId: String): Boolean {
        val response = handleResult(requestIO { systemService.closeVersionUpdate(CloseVersionUpdateRequest(subChannelId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
