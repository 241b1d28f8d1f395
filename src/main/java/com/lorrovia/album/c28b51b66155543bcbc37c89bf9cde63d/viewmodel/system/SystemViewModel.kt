/*
 * Wraps the system calls: uploading error logs, loading configuration, and reporting app open and
 * close. Each runs through launchRequest; openApp and closeApp publish their result and also store
 * it in App.instance.recordsId, so whichever finishes last sets that shared value.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.system

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository

class SystemViewModel : BaseViewModel() {
    private val TAG = "SystemViewModel"
    private val systemRepository: SystemRepository by lazy { SystemRepository() }

    val openAppResult = MutableLiveData<String?>()
    val closeAppResult = MutableLiveData<String?>()

    /**
     * The upload's return value is dropped; only a failure shows, through errorState.
     */
    fun uploadUserErrorLogs(errorLogs: String, versionCode: String, logLevel: String) {
        launchRequest(
            request = {
                systemRepository.uploadUserErrorLogs(
                    errorLogs,
                    versionCode,
                    logLevel
                )

            },
            error = { errorState.value = it }
        )
    }

    /**
     * A failure here is only logged under TAG and never reaches errorState.
     */
    fun loadAllConfiguration() {
        launchRequest(
            request = {
                systemRepository.loadAllConfiguration()
            },
            error = { LogUtil.e(TAG, "loadAllConfiguration failed: $it") }
        )
    }

    /**
     * Observers of openAppResult run during the LiveData assignment, before recordsId is updated,
     * so reading App.instance.recordsId from them gives the older value.
     */
    fun openApp() {
        launchRequest(
            request = {
                val result = systemRepository.openApp()
                openAppResult.value = result
                // The returned id is kept app-wide as the current records id
                App.instance.recordsId = result
            },
            error = { errorState.value = it }
        )
    }

    /**
     * Overwrites recordsId with closeApp's result, which may be null.
     */
    fun closeApp() {
        launchRequest(
            request = {
                val result = systemRepository.closeApp()
                closeAppResult.value = result
                App.instance.recordsId = result
            },
            error = { errorState.value = it }
        )
    }

}
