/*
 * Runs the start-up requests, each writing one LiveData, with failures going to errorState. Beyond
 * publishing, several requests also write shared app state: identity login can store App.token,
 * openApp sets App.instance.recordsId, and findUserInfo saves the user through App.setUser. The
 * order in which the splash screen calls these is left to the caller.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AllConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginUser
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.LoginValidData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ProductSourceInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

/** Start-up: configuration, login (token check or identity login), session record and user info. */
class SplashViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val allConfigResult = MutableLiveData<AllConfig>()
    val loginValidResult = MutableLiveData<LoginValidData>()
    val loginResult = MutableLiveData<LoginUser>()
    val openAppResult = MutableLiveData<String?>()
    val userInfoResult = MutableLiveData<UserInfo>()
    val productSourceInfoResult = MutableLiveData<ProductSourceInfo>()

    fun loadAllConfiguration() {
        launchRequest(request = { allConfigResult.value = systemRepository.loadAllConfiguration() }, error = { errorState.value = it })
    }

    fun loginValid() {
        launchRequest(request = { loginValidResult.value = systemRepository.loginValid() }, error = { errorState.value = it })
    }

    fun clearToken() {
        // This overwrites the stored token in App.
        App.token = ""
    }

    /** Logs the device in by its ids; with [saveToken] the new token is kept for the next starts. */
    fun loginByIdentity(boxId: String, adId: String, saveToken: Boolean) {
        // The token is stored before loginResult changes, so an observer reacting to it already
        // finds the new token in App. With saveToken false, the user is published but App.token is
        // left as it was.
        launchRequest(request = {
            val user = systemRepository.identityLogin(boxId, adId)
            if (saveToken) App.token = user.token
            loginResult.value = user
        }, error = { errorState.value = it })
    }

    /**
     * This always keeps the new token.
     */
    fun login(boxId: String, adId: String) = loginByIdentity(boxId, adId, true)

    fun openApp() {
        // The record id is stored on the App instance before it is published, so it stays
        // available after this model is gone.
        launchRequest(request = {
            val recordsId = systemRepository.openApp()
            App.instance.recordsId = recordsId
            openAppResult.value = recordsId
        }, error = { errorState.value = it })
    }

    fun findUserInfo() {
        // The user is saved app-wide before observers of userInfoResult are notified.
        launchRequest(request = {
            val user = systemRepository.userInfo()
            App.setUser(user)
            userInfoResult.value = user
        }, error = { errorState.value = it })
    }

    fun fetchProductSourceInfo() {
        launchRequest(request = { productSourceInfoResult.value = systemRepository.productSourceInfo() }, error = { errorState.value = it })
    }
}
