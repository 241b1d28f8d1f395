package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * One splash ad: reports its request, show, click and close (a skip as AD_SKIP). Exposes no close(), binding or
 * TAG: the anonymous subclasses mean their activity's.
 */
open class SplashAdStateDelegate(
    viewModel: AdsViewModel,
    trigger: String
) : SplashAdListener {
    private val adReporter = AdReporter(
        viewModel, trigger, AdIdGenerator.generateIdForAdGroupId(), false, -1, AdType.SPLASH, Config.splashAdId
    )

    fun onAdRequest() = adReporter.request()

    override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) = adReporter.report(AdBehavior.AD_SHOW, adEcpmInfo)

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?) = adReporter.report(AdBehavior.AD_CLICK, adEcpmInfo)

    override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) = adReporter.report(
        if (closeType == SplashAdListener.CLOSE_SKIP) AdBehavior.AD_SKIP else AdBehavior.AD_CLOSE, adEcpmInfo
    )
}
