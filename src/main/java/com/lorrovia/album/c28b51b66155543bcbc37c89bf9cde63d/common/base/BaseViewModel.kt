package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    val errorState = MutableLiveData<String>()
    val loadingState = MutableLiveData<LoadingState>()

    /** Runs [request] on the main scope; a failure gives its message to [error]. */
    fun launchRequest(request: suspend () -> Unit, error: (String) -> Unit) {
        viewModelScope.launch {
            loadingState.value = LoadingState.Loading
            try {
                request()
                loadingState.value = LoadingState.Success
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                loadingState.value = LoadingState.Error
                error(e.message ?: e.toString())
            }
        }
    }
}
