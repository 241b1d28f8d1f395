/*
 * Has one request: bookSearch hands the keyword to NovelRepository and puts the matching novels in
 * bookSearchResult. A failure goes to errorState and leaves the last result in place.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.NovelRepository

/** Novels whose name contains the keyword. */
class NovelSearchViewModel : BaseViewModel() {
    private val novelRepository by lazy { NovelRepository() }

    /**
     * Replaced on each successful search.
     */
    val bookSearchResult = MutableLiveData<List<NovelData>>()

    fun bookSearch(keyword: String) {
        launchRequest(request = { bookSearchResult.value = novelRepository.bookSearch(keyword) }, error = { errorState.value = it })
    }
}
