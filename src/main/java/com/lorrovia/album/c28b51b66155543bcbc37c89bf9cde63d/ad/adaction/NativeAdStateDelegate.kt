/*
 * Routes one feed ad's request and its show, click and close callbacks to a single AdReporter
 * built per delegate, so every event carries the same group id and adUniqueId.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.model.AdEcpmInfo

/** One native (feed) ad at [adPosition]: reports its request, show, click and close under one group. */
open class NativeAdStateDelegate(
    viewModel: AdsViewModel?,
    adPosition: String
) : FeedAdListener {
    /**
     * Each delegate gets a fresh group id, isPreAd false and lookAdNum -1; one delegate should
     * serve one ad, or its events merge under one id.
     */
    private val adReporter = AdReporter(
        viewModel, adPosition, AdIdGenerator.generateIdForAdGroupId(), false, -1, AdType.FEED, Config.nativeAdId
    )

    fun onAdRequest() = adReporter.request()

    /**
     * A null adEcpmInfo makes AdReporter drop the event.
     */
    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_SHOW, adEcpmInfo)

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_CLICK, adEcpmInfo)

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_CLOSE, adEcpmInfo)
}
