package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.ApiException
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.PhoneRepository

/**
 * The phone pages' shared calls: whether another account holds a number, and a code sent to it. A call the
 * server refuses goes to apiException, any failure to errorState.
 */
open class PhoneCodeViewModel : BaseViewModel() {
    protected val phoneRepository by lazy { PhoneRepository() }

    val apiException = MutableLiveData<ApiException>()
    val checkPhoneNumberBoundByOtherAccountResult = MutableLiveData<String>()
    val obtainVerificationCodeResult = MutableLiveData<String>()

    fun checkPhoneNumberBoundByOtherAccount(phone: String) =
        phoneCall { checkPhoneNumberBoundByOtherAccountResult.value = phoneRepository.checkPhoneNumberBoundByOtherAccount(phone) }

    fun obtainVerificationCode(phone: String) =
        phoneCall { obtainVerificationCodeResult.value = phoneRepository.obtainVerificationCode(phone) }

    protected fun phoneCall(request: suspend () -> Unit) = launchRequest(
        request = {
            try {
                request()
            } catch (e: ApiException) {
                apiException.value = e
                throw e
            }
        },
        error = { errorState.value = it }
    )
}
