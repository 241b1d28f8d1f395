package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

class GenderSelectViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val updateUserInfoResult = MutableLiveData<UserInfo>()
    /** Why a submit was not sent, for a toast. */
    val submitBlocked = MutableLiveData<String>()

    /** Saves the nickname and gender on the server; an empty gender is not sent. */
    fun updateUserInfo(nickname: String, gender: String) {
        if (gender.isEmpty()) {
            submitBlocked.value = "请选择性别"
            return
        }
        launchRequest(request = {
            val user = systemRepository.updateUserInfo(nickname, gender)
            App.setUser(user)
            updateUserInfoResult.value = user
        }, error = { submitBlocked.value = it })
    }
}
