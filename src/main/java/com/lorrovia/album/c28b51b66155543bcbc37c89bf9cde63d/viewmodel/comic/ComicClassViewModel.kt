package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ComicPageRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicClassLabelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository

/** The comic class page: the class labels, and a page of comics by type, serial state, sort and class. Failures go to errorState. */
open class ComicClassViewModel : BaseViewModel() {
    private val comicRepository by lazy { ComicRepository() }

    val getComicComicClassResult = MutableLiveData<List<ComicClassLabelData>>()
    val getComicComicClassPageResult = MutableLiveData<ComicTotalListData>()

    fun getComicComicClass() {
        launchRequest(request = { getComicComicClassResult.value = comicRepository.comicClass() }, error = { errorState.value = it })
    }

    /** [classType] and [serialize] "全部" take any; [classId] "0" any class. */
    fun getComicComicClassPage(pageNo: Int, pageSize: Int, classType: String, serialize: String, sort: String, classId: String) {
        launchRequest(
            request = { getComicComicClassPageResult.value = comicRepository.comicPage(ComicPageRequest(pageNo, pageSize, serialize, sort, classId.toInt(), classType)) },
            error = { errorState.value = it }
        )
    }
}
