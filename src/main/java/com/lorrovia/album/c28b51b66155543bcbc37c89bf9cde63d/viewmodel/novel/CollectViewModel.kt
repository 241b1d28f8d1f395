/*
 * Runs three independent requests to NovelRepository, each with its own LiveData and each sending
 * failures to errorState. The favourites list is paged by pageNo and pageSize, the suggestions
 * take no arguments, and deletion takes all its ids in one string.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelPageData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.NovelRepository

/** The user's novel favourites and "guess you like". */
class CollectViewModel : BaseViewModel() {
    private val novelRepository by lazy { NovelRepository() }

    val bookFavoriteListResult = MutableLiveData<NovelPageData>()
    val bookLovelyResult = MutableLiveData<List<NovelData>>()
    /** "true" once the server has deleted them. */
    val bookDeleteFavoriteResult = MutableLiveData<String>()

    fun bookFavoriteList(pageNo: Int, pageSize: Int) {
        launchRequest(request = { bookFavoriteListResult.value = novelRepository.bookFavoriteList(pageNo, pageSize) }, error = { errorState.value = it })
    }

    fun bookLovely() {
        launchRequest(request = { bookLovelyResult.value = novelRepository.bookLovely() }, error = { errorState.value = it })
    }

    /**
     * ids is sent as one unparsed string, and bookFavoriteListResult is not refreshed by this
     * call.
     */
    fun bookDeleteFavorite(ids: String) {
        launchRequest(request = { bookDeleteFavoriteResult.value = novelRepository.bookDeleteFavorite(ids) }, error = { errorState.value = it })
    }
}
