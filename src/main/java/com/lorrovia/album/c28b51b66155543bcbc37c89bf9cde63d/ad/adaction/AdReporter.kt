package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.model.AdEcpmInfo

import java.util.UUID

/**
 * Reports one ad's events, as BannerAdStateDelegate does: one group id and one adUniqueId for the request and
 * every callback, so they can be linked. Without a view model nothing is reported.
 */
internal class AdReporter(
    private val model: AdsViewModel?,
    private val triggerPoint: String,
    private val groupId: String,
    private val isPreAd: Boolean,
    private val lookAdNum: Int,
    private val adType: AdType,
    private val placementId: String
) {
    private val adUniqueId = UUID.randomUUID().toString()
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    /** No SDK info exists at request time: the report is built here. */
    fun request() = report(AdBehavior.AD_REQUEST, AdEcpmInfo().also {
        it.adType = adType.id
        it.placementId = placementId
    })

    /** Callbacks without ecpm info report nothing. */
    fun report(behavior: AdBehavior, adEcpmInfo: AdEcpmInfo?) {
        if (adEcpmInfo == null) return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        model?.uploadAdBehavior(
            groupId, triggerPoint, behavior.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }
}
