/*
 * Adds one load to what VipAssetViewModel provides: the user info, whose result lands in
 * userInfoResult and whose failure lands in errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.VipAssetViewModel

/** The decoration page: the user's worn decorations and name, and the nameplate and avatar-frame lists. */
class ChangeDecorationViewModel : VipAssetViewModel() {
    private val systemRepository by lazy { SystemRepository() }

    val userInfoResult = MutableLiveData<UserInfo>()

    /**
     * Unlike MineViewModel's method of the same name, this one does not update App's user.
     */
    fun getFindUserInfo() {
        launchRequest(request = { userInfoResult.value = systemRepository.userInfo() }, error = { errorState.value = it })
    }
}
