/*
 * Loads a page of VIP gift equities and claims one by id, each through MemberRepository inside
 * launchRequest, and puts each result in its own LiveData for the screen to observe.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.EquitiesListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.MemberRepository

/** The VIP gift equities and drawing one. Failures go to errorState. */
class GiftViewModel : BaseViewModel() {
    private val memberRepository: MemberRepository by lazy { MemberRepository() }

    /**
     * The type admits null, so observers must handle a null list as well as an empty one.
     */
    val equitiesListResult = MutableLiveData<List<EquitiesListData>?>()
    val drawEquitiesResult = MutableLiveData<Boolean>()

    fun equitiesList(pageNo: Int, pageSize: Int) {
        launchRequest(
            request = { equitiesListResult.value = memberRepository.equitiesList(pageNo, pageSize) },
            error = { errorState.value = it }
        )
    }

    /**
     * If the repository call throws, the assignment never runs and drawEquitiesResult keeps its
     * earlier value.
     */
    fun drawEquities(id: String) {
        launchRequest(
            request = { drawEquitiesResult.value = memberRepository.drawEquities(id) },
            error = { errorState.value = it }
        )
    }
}
