/*
 * Turns one ad event and its ECPM details into a request and sends it in the background, with no
 * result published to observers.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.AdBehaviorRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.AdsRepository
import com.cssky.adadapter.model.AdEcpmInfo

/** The app-wide ad model (App.adsViewModel): sends each ad event to the server. */
class AdsViewModel : BaseViewModel() {
    private val adsRepository = AdsRepository()

    fun uploadAdBehavior(
        groupId: String,
        triggerPoint: String,
        behaviorType: String,
        packageName: String,
        lookAdNum: Int,
        isPreAd: Boolean,
        adEcpmInfo: AdEcpmInfo
    ) {
        // The caller's event fields and five fields copied from adEcpmInfo are packed into a
        // single request before the launch.
        val request = AdBehaviorRequest(
            groupId, triggerPoint, behaviorType, packageName, lookAdNum, isPreAd,
            adEcpmInfo.adUniqueId, adEcpmInfo.adType, adEcpmInfo.placementId, adEcpmInfo.requestId, adEcpmInfo.ecpm
        )
        launchRequest(request = {
            adsRepository.adBehaviorAdd(request)
        }, error = {
            LogUtil.e("AdsViewModel", "uploadAdBehavior -> error: $it")
        })
    }
}
