/*
 * Fetches one page of the picture home list, filtered by title, through the repository inside
 * launchRequest; a successful page replaces videoPictureListResult's value, and a failure goes to
 * errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoPictureListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.YouliaoRepository

class PictureViewModel : BaseViewModel() {
    private val youliaoRepository: YouliaoRepository by lazy { YouliaoRepository() }

    val videoPictureListResult = MutableLiveData<VideoPictureListData>()
    /**
     * No paging state is kept here, so the caller tracks the next pageNo.
     */
    fun youliaoCoimgHome(pageNo: Int, pageSize: Int, title: String) {
        launchRequest(
            request = {
                videoPictureListResult.value = youliaoRepository.youliaoCoimgHome(pageNo, pageSize, title)
            },
            error = { errorState.value = it }
        )
    }
}
