/*
 * Loads the image list for one item: youliaoCoimgImages passes mid to the repository through
 * launchRequest, publishes the result in pictureDetailsListResult, and sends any failure to
 * errorState instead.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PictureDetailsListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.YouliaoRepository

class PictureDetailsViewModel : BaseViewModel() {
    private val youliaoRepository: YouliaoRepository by lazy { YouliaoRepository() }

    /**
     * Keeps its previous value when a request fails.
     */
    val pictureDetailsListResult = MutableLiveData<PictureDetailsListData>()
    fun youliaoCoimgImages(mid: String) {
        launchRequest(
            request = {
                pictureDetailsListResult.value = youliaoRepository.youliaoCoimgImages(mid)
            },
            error = { errorState.value = it }
        )
    }
}
