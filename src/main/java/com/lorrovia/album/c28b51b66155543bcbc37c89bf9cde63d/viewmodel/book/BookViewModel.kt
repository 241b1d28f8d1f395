package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.book

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf.BookType

/** The bookshelf: a page of the user's collected or read comics, and deleting some of them. Failures go to errorState. */
class BookViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val bookListResult = MutableLiveData<ComicTotalListData>()
    /** The ids the server deleted. */
    val deleteResult = MutableLiveData<List<String>>()

    fun getBookList(type: BookType, pageNo: Int, pageSize: Int) {
        launchRequest(request = { bookListResult.value = comicRepository.comicShelf(type.name.lowercase(), pageNo, pageSize) }, error = { errorState.value = it })
    }

    fun delete(type: BookType, ids: List<String>) {
        launchRequest(request = { comicRepository.comicShelfDelete(type.name.lowercase(), ids); deleteResult.value = ids }, error = { errorState.value = it })
    }
}
