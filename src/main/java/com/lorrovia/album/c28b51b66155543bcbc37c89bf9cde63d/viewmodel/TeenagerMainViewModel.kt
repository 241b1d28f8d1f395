/*
 * Sends the teen-mode screen's requests: its content list is published through LiveData, while
 * user info and the close record only update App state.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

class TeenagerMainViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val teenagerListResult = MutableLiveData<List<TeenagerMainData>>()

    fun teenagerList() {
        launchRequest(request = { teenagerListResult.value = systemRepository.teenagerList() }, error = { errorState.value = it })
    }

    fun getFindUserInfo() {
        // Nothing is published here; only App's user changes.
        launchRequest(request = { App.setUser(systemRepository.userInfo()) }, error = { errorState.value = it })
    }

    fun closeApp() {
        // The close response replaces App.instance.recordsId, the same field that the splash
        // start-up sets from openApp.
        launchRequest(request = { App.instance.recordsId = systemRepository.closeApp() }, error = { errorState.value = it })
    }
}
