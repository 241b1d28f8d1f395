/*
 * Loads the shelf one page per call through NovelRepository. Each page replaces
 * bookshelfListResult, and failures go to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelPageData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.NovelRepository

/** The user's bookshelf: the novels read, the latest first. */
class NovelShelfViewModel : BaseViewModel() {
    private val novelRepository by lazy { NovelRepository() }

    val bookshelfListResult = MutableLiveData<NovelPageData>()

    /**
     * pageNo and pageSize pass through unchanged, and this ViewModel keeps no page count, so the
     * caller tracks which page comes next.
     */
    fun bookshelfList(pageNo: Int, pageSize: Int) {
        launchRequest(request = { bookshelfListResult.value = novelRepository.bookshelfList(pageNo, pageSize) }, error = { errorState.value = it })
    }
}
