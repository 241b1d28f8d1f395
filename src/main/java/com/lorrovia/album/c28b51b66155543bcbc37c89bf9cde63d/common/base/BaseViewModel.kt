/*
 * Base view model with error and loading LiveData and two coroutine helpers on viewModelScope, so
 * their work stops when the model is cleared.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.BehaviorRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    val errorState = MutableLiveData<String>()
    val loadingState = MutableLiveData<LoadingState>()

    /** Runs [request] on the main scope; a failure gives its message to [error]. */
    fun launchRequest(request: suspend () -> Unit, error: (String) -> Unit) {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value is assigned directly; the sequence
            // is Loading, then Success or Error.
            loadingState.value = LoadingState.Loading
            try {
                request()
                loadingState.value = LoadingState.Success
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                loadingState.value = LoadingState.Error
                // A throwable without a message still yields text through toString.
                error(e.message ?: e.toString())
            }
        }
    }

    /** Reports a user behaviour (the nine values of BehaviorRequest, in order); a failure is only logged. */
    open fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String,
        behaviorTarget: String, behaviorTargetType: String, contentName: String,
        contentDetail: String, referer: String, behaviorDetail: String
    ) {
        viewModelScope.launch {
            try {
                // Fire and forget: callers get no result, and any failure other than cancellation
                // only reaches the log.
                BehaviorRepository().behaviorAdd(triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                LogUtil.e("BaseViewModel", "behaviorAdd failed: ${e.message}")
            }
        }
    }
}
