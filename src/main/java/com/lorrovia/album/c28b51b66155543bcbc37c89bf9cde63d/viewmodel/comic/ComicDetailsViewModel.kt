/*
 * Backs the comic details page. It loads a comic and the current member, opens a chapter or
 * fetches its config, and drives each way to unlock one: a reward-ad callback, a bonus ad task, a
 * paid order, a no-ad unlock and an hd unlock. Every method hands launchRequest a single
 * repository call and sends failures to errorState. Each result lands in its own LiveData, which
 * keeps only the latest value. The exceptions are chapterUnlockExtraAdComplete, which hands its
 * answer to a callback, and hdUnlock, which keeps none.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterContentData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NoAdUnlockData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

class ComicDetailsViewModel : BaseViewModel() {
    /**
     * Created on first use and shared by every call here; memberInfo instead builds a new
     * SystemRepository on each call.
     */
    private val comicRepository by lazy { ComicRepository() }

    val comicDetailsResult = MutableLiveData<ComicDetailsData>()
    val memberResult = MutableLiveData<UserInfo>()
    /** The chapter a tap (or an ad unlock) opened, or found locked. */
    val chapterResult = MutableLiveData<ChapterContentData>()
    val chapterConfigResult = MutableLiveData<ChapterModuleItem>()
    /** The chapter the server opened after a completed reward ad. */
    val unlockResult = MutableLiveData<String>()
    val extraAdTaskResult = MutableLiveData<String>()
    val payResult = MutableLiveData<PayOrderData>()
    val noAdResult = MutableLiveData<NoAdUnlockData>()

    fun comicDetails(id: String) {
        launchRequest(request = { comicDetailsResult.value = comicRepository.comicDetails(id) }, error = { errorState.value = it })
    }

    fun memberInfo() {
        launchRequest(request = { memberResult.value = SystemRepository().userInfo() }, error = { errorState.value = it })
    }

    /** Opens [chapterId] for the member [memberId] ("0": none); [type] "1" a tap, "3" unlocked by ads. */
    fun menberUserClicksOnChapter(memberId: String, chapterId: String, type: String) {
        // The three strings go to the repository as they are, so a tap and an ad unlock both write
        // the same chapterResult.
        launchRequest(request = { chapterResult.value = comicRepository.chapterClick(memberId, chapterId, type) }, error = { errorState.value = it })
    }

    fun chapterConfig(comicId: String, chapterId: String) {
        launchRequest(request = { chapterConfigResult.value = comicRepository.chapterConfig(comicId, chapterId) }, error = { errorState.value = it })
    }

    /** A reward ad completed for the pending chapter ([ecpm] may be "null"). */
    fun serverCallback(ecpm: String, source: String) {
        launchRequest(request = { unlockResult.value = comicRepository.serverCallback(ecpm, source) }, error = { errorState.value = it })
    }

    /** The bonus task of a chapter; the request takes numeric ids, 0 for one that is not. */
    fun chapterUnlockExtraAdStart(comicId: String, chapterId: String) {
        // toLongOrNull maps a non-numeric or empty id to 0: "42" gives 42, while "abc" or "" gives
        // 0.
        launchRequest(request = {
            extraAdTaskResult.value = comicRepository.chapterUnlockExtraAdStart(comicId.toLongOrNull() ?: 0L, chapterId.toLongOrNull() ?: 0L)
        }, error = { errorState.value = it })
    }

    fun chapterUnlockExtraAdComplete(taskToken: String, onResult: (String) -> Unit) {
        // onResult runs inside the request, only once the repository returns; on failure it is
        // skipped and errorState gets the error.
        launchRequest(request = { onResult(comicRepository.chapterUnlockExtraAdComplete(taskToken)) }, error = { errorState.value = it })
    }

    fun hdUnlock() {
        // The repository's return value is dropped, so the only outcome a caller can see is a
        // failure, through errorState.
        launchRequest(request = { comicRepository.hdUnlock() }, error = { errorState.value = it })
    }

    fun pay(comicId: String, chapterId: String, product: String, purchaseSource: String) {
        launchRequest(request = { payResult.value = comicRepository.comicPay(comicId, chapterId, product, purchaseSource) }, error = { errorState.value = it })
    }

    fun noAdUnlock(double: Boolean) {
        // double passes through unchanged, and the answer replaces any earlier value in
        // noAdResult.
        launchRequest(request = { noAdResult.value = comicRepository.noAdUnlock(double) }, error = { errorState.value = it })
    }
}
