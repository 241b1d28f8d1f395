package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** The comic rankings, a page at a time. Failures go to errorState. */
class ComicRankingViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val comicMangaRankingResult = MutableLiveData<ComicTotalListData>()

    /** [type] "danman" or "hanman"; [sort] the period: "ri", "yue" or "zong". */
    fun getComicMangeRanking(pageNo: Int, pageSize: Int, type: String, sort: String) {
        launchRequest(request = { comicMangaRankingResult.value = comicRepository.comicRanking(pageNo, pageSize, type, sort) }, error = { errorState.value = it })
    }
}
