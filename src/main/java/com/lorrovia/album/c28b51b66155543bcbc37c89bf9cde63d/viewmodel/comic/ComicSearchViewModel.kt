/*
 * The hot words and the keyword results are kept in separate LiveData. A search therefore never
 * clears the hot list, and either request may finish first.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SearchHotListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** The comic search: the hot search words and the comics matching a keyword. Failures go to errorState. */
class ComicSearchViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    /**
     * toMutableList makes a new list, so changes made through this value do not touch the list the
     * repository returned.
     */
    val homeSearchRankingResult = MutableLiveData<MutableList<SearchHotListData>>()
    val homeComicSearchResult = MutableLiveData<List<ComicData>>()

    fun getHomeSearchRanking() {
        launchRequest(request = { homeSearchRankingResult.value = comicRepository.searchHot().toMutableList() }, error = { errorState.value = it })
    }

    /**
     * The keyword is sent as given, and an empty string is not filtered here.
     */
    fun getHomeComicSearch(keyword: String) {
        launchRequest(request = { homeComicSearchResult.value = comicRepository.comicSearch(keyword) }, error = { errorState.value = it })
    }
}
