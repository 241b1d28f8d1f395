/*
 * Each of the two loads writes only its own LiveData, so the banners and the comic page can arrive
 * in either order. Both loads pass the label string to the repository unchanged.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BannerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** One label page of the comic home tab: its banners and its comics, a page at a time. Failures go to errorState. */
class ComicLabelViewModel : BaseViewModel() {
    /**
     * Built on first use, and then shared by both loads.
     */
    private val comicRepository by lazy { ComicRepository() }

    val bannerResult = MutableLiveData<List<BannerData>>()
    val comicPageResult = MutableLiveData<ComicTotalListData>()

    fun getBanner(label: String) {
        launchRequest(request = { bannerResult.value = comicRepository.homeBanner(label) }, error = { errorState.value = it })
    }

    /**
     * Each call replaces the value in comicPageResult, and this ViewModel keeps no earlier pages.
     */
    fun getComicPage(label: String, pageNo: Int, pageSize: Int) {
        launchRequest(request = { comicPageResult.value = comicRepository.homePage(label, pageNo, pageSize) }, error = { errorState.value = it })
    }
}
