package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.NovelRepository

/**
 * Failures go to errorState, so novelHomeResult changes only on a successful bookHome response.
 */
class NovelViewModel : BaseViewModel() {
    private val novelRepository: NovelRepository by lazy { NovelRepository() }

    val novelHomeResult = MutableLiveData<NovelHomeData>()
    fun bookHome() {
        // LiveData allows setting value only on the main thread.
        launchRequest(
            request = {
                val result = novelRepository.bookHome()
                novelHomeResult.value = result
            },
            error = { errorState.value = it }
        )
    }
}
