package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData

/** Binding a phone to the user with the code sent to it. */
class BindPhoneViewModel : PhoneCodeViewModel() {
    val userBindPhoneResult = MutableLiveData<String>()

    fun userBindPhone(phone: String, code: String) =
        phoneCall { userBindPhoneResult.value = phoneRepository.userBindPhone(phone, code) }
}
