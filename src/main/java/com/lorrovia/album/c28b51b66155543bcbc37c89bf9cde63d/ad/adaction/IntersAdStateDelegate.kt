package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.GlobalFabManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * One interstitial: reports its request, show, click and close. AdShowManager sets the floating button's
 * temporary style before showing; it is cleared here when the ad closes or fails.
 * Members stay private under names the anonymous subclasses do not use for their own (activity, viewModel, …).
 */
open class IntersAdStateDelegate(
    viewModel: AdsViewModel?,
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1,
    isTimerTrigger: Boolean = false
) : InterstitialAdListener {
    private val adReporter = AdReporter(viewModel, triggerPoint, groupId, isPreAd, lookAdNum, AdType.INTERSTITIAL, Config.intersAdId)
    private val byTimer = isTimerTrigger

    fun onAdRequest() {
        LogUtil.d("IntersAdStateDelegate", "onAdRequest -> timer: $byTimer")
        adReporter.request()
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_SHOW, adEcpmInfo)

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_CLICK, adEcpmInfo)

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        GlobalFabManager.clearTempStyle()
        adReporter.report(AdBehavior.AD_CLOSE, adEcpmInfo)
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e("IntersAdStateDelegate", "onAdLoadError -> $errorCode $errorMsg")
        GlobalFabManager.clearTempStyle()
    }
}
