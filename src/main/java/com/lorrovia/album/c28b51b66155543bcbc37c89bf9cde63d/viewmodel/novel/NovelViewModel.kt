/*
 * Exposes the novel screens' remote calls: each public method hands one NovelRepository call to
 * launchRequest, stores the returned value in its own LiveData for observers, and routes any
 * failure into the inherited errorState, which all five requests share. The methods keep no state
 * between calls and need no order of calls; a later successful call of a method replaces that
 * method's earlier LiveData value.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelChapterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelPageData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.book.NovelHomeData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.NovelRepository

class NovelViewModel : BaseViewModel() {
    /**
     * Built on first use, so a view model whose methods are never called creates no repository.
     */
    private val novelRepository: NovelRepository by lazy { NovelRepository() }

    val novelHomeResult = MutableLiveData<NovelHomeData>()
    fun bookHome() {
        launchRequest(
            request = {
                novelHomeResult.value = novelRepository.bookHome()
            },
            error = { errorState.value = it }
        )
    }

    /**
     * Each holder below is fed only by the method of matching name, and only after its repository
     * call returns, so a failed request leaves the earlier value in place.
     */
    val novelDetailsResult = MutableLiveData<NovelDetailsData>()
    val addFavoriteResult = MutableLiveData<String>()
    val chapterResult = MutableLiveData<NovelChapterData>()
    val classListResult = MutableLiveData<NovelPageData>()

    fun bookDetails(id: String) {
        launchRequest(request = { novelDetailsResult.value = novelRepository.bookDetails(id) }, error = { errorState.value = it })
    }

    fun bookAddFavorite(id: String) {
        launchRequest(request = { addFavoriteResult.value = novelRepository.bookAddFavorite(id) }, error = { errorState.value = it })
    }

    /** The chapter's text; an empty [chapterId] reads the first chapter. */
    fun bookChapter(bookId: String, chapterId: String) {
        launchRequest(request = { chapterResult.value = novelRepository.bookChapter(bookId, chapterId) }, error = { errorState.value = it })
    }

    fun bookClassList(className: String, pageNo: Int, pageSize: Int) {
        launchRequest(request = { classListResult.value = novelRepository.bookClassList(className, pageNo, pageSize) }, error = { errorState.value = it })
    }
}
