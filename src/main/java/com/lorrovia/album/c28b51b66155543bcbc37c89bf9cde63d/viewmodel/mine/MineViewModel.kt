package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

/** The mine tab's user (App takes it too), and renaming it. Failures go to errorState. */
class MineViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val userInfoResult = MutableLiveData<UserInfo>()

    fun getFindUserInfo() {
        launchRequest(
            request = { userInfoResult.value = systemRepository.userInfo().also { App.setUser(it) } },
            error = { errorState.value = it }
        )
    }

    /** Saves [nickname] on the server, keeping the gender; the saved user goes to userInfoResult. */
    fun changeNickname(nickname: String) {
        launchRequest(
            request = { userInfoResult.value = systemRepository.updateUserInfo(nickname, App.instance.userInfo.gender ?: "") },
            error = { errorState.value = it }
        )
    }
}
