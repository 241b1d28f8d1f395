/*
 * Every call, the user load included, goes through phoneCall, so a server refusal also fills
 * apiException.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

/** Unbinding the user's phone with the code sent to it; App's user loses the phone on success. */
class UnbindPhoneViewModel : PhoneCodeViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val userInfoResult = MutableLiveData<UserInfo>()
    val userUnbindPhoneResult = MutableLiveData<String>()

    fun getFindUserInfo() = phoneCall { userInfoResult.value = systemRepository.userInfo() }

    fun unbindPhoneNumber(phone: String, code: String) = phoneCall {
        userUnbindPhoneResult.value = phoneRepository.unbindPhoneNumber(phone, code).also {
            // Only the exact string "true" clears the phone. Any other reply, such as "false",
            // leaves App's user unchanged but still reaches userUnbindPhoneResult.
            if (it == "true") App.instance.userInfo.phone = ""
        }
    }
}
