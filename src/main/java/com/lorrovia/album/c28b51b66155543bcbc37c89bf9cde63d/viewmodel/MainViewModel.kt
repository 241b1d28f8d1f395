/*
 * Sends the main screen's two version-update requests, publishing the check result through
 * LiveData and routing failures of either to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

/** The main screen's calls: the version check and its close report. */
class MainViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val versionUpdateResult = MutableLiveData<SystemUpdataData>()

    fun versionUpdate(versionCode: Int) {
        // The server's answer for this versionCode replaces any earlier value in
        // versionUpdateResult.
        launchRequest(request = { versionUpdateResult.value = systemRepository.versionUpdate(versionCode) }, error = { errorState.value = it })
    }

    fun closeVersionUpdate(subChannelId: String) {
        // The response is discarded, so only a failure reaches observers, through errorState.
        launchRequest(request = { systemRepository.closeVersionUpdate(subChannelId) }, error = { errorState.value = it })
    }
}
