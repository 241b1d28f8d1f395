/*
 * Has one request: getComicPage packs its six arguments into a ComicPageRequest, and each page
 * returned replaces comicPageResult.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicPageRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** The private zone's comic grid, a page at a time. Failures go to errorState. */
class PrivateZoneComicViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val comicPageResult = MutableLiveData<ComicTotalListData>()

    fun getComicPage(pageNo: Int, pageSize: Int, serialize: String, sort: String, classId: Int, types: String) {
        // Unlike ComicClassViewModel, classId arrives here already as an Int, so no string parse
        // happens before the request.
        launchRequest(
            request = { comicPageResult.value = comicRepository.comicPage(ComicPageRequest(pageNo, pageSize, serialize, sort, classId, types)) },
            error = { errorState.value = it }
        )
    }
}
