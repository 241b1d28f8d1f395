package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

class ComicDetailsViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val comicDetailsResult = MutableLiveData<ComicDetailsData>()

    fun comicDetails(id: String) {
        launchRequest(request = { comicDetailsResult.value = comicRepository.comicDetails(id) }, error = { errorState.value = it })
    }
}
