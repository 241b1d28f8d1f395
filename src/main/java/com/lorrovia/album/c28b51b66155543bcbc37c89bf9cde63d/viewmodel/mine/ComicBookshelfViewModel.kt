package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** The comics the user read (watch history), a page at a time, and the details of a tapped one. Failures go to errorState. */
class ComicBookshelfViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val comicBookshelfResult = MutableLiveData<ComicTotalListData>()
    val comicDetailsResult = MutableLiveData<ComicDetailsData>()

    fun getComicFindComicShelf(pageNo: Int, pageSize: Int) {
        launchRequest(request = { comicBookshelfResult.value = comicRepository.comicShelf("history", pageNo, pageSize) }, error = { errorState.value = it })
    }

    /** [source]: where the comic was tapped; the details do not depend on it. */
    fun getComicUserClicksOnComic(comicId: String, @Suppress("UNUSED_PARAMETER") source: String) {
        launchRequest(request = { comicDetailsResult.value = comicRepository.comicDetails(comicId) }, error = { errorState.value = it })
    }
}
