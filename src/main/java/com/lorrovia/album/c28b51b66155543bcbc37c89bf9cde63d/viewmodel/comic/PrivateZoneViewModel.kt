/*
 * Starts the private zone purchase. pay takes no arguments, and the order the repository creates
 * is put in payResult, while a failure goes to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

class PrivateZoneViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val payResult = MutableLiveData<PayOrderData>()

    /**
     * Each call sends a fresh request, and no pending state is tracked.
     */
    fun pay() {
        launchRequest(request = { payResult.value = comicRepository.privateZonePay() }, error = { errorState.value = it })
    }
}
