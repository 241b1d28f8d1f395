/*
 * Receives banner ad callbacks and reports each event to AdsViewModel.uploadAdBehavior: request,
 * show, click and close. Every report carries this instance's groupId, triggerPoint, lookAdNum and
 * isPreAd. One instance covers one banner. It makes a unique id and a fallback request id when it
 * is built and stamps both onto each AdEcpmInfo it reports, so that events from the same banner
 * can be linked. onAdRequest is not a listener callback; the caller invokes it itself.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import android.annotation.SuppressLint

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.model.AdEcpmInfo

import java.util.UUID

/**
 * Each instance gets a new groupId unless one is passed in; lookAdNum defaults to -1.
 */
open class BannerAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1
) : BannerAdListener {

    /**
     * Fixed for the instance's lifetime, so every event it reports shares this id.
     */
    private val adUniqueId = UUID.randomUUID().toString()
    /**
     * Used only when a callback's AdEcpmInfo has no usable request id.
     */
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    // 用于防重复曝光上报
    private var hasShowReported = false

    /**
     * No SDK info exists yet at request time, so the info is built here with the banner placement
     * from Config.bannerAdId.
     */
    @SuppressLint("CheckResult")
    fun onAdRequest() {
        val adEcpmInfo = AdEcpmInfo().apply {
            this.adUniqueId = this@BannerAdStateDelegate.adUniqueId
            this.adType = AdType.BANNER.id
            this.placementId = Config.bannerAdId
        }
        LogUtil.d("BannerAdStateDelegate", "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_REQUEST.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adEcpmInfo
        )
    }

    /**
     * A null AdEcpmInfo drops the event without reporting it.
     */
    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        LogUtil.d(
            "BannerAdStateDelegate",
            "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId"
        )
        adEcpmInfo.adUniqueId = adUniqueId
        // A null, empty or "0" request id counts as missing; for example "0" is replaced by
        // ksRequestId.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_CLICK.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adEcpmInfo
        )
    }

    @SuppressLint("CheckResult")
    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        // Only the first show is reported per instance; later show callbacks are ignored, while
        // clicks and closes are not deduplicated.
        if (hasShowReported) {
            LogUtil.d(
                "BannerAdStateDelegate",
                "onAdShow -> duplicate callback ignored, transId: $transId"
            )
            return
        }
        // The flag is set before the delayed upload, so a duplicate arriving within the 100 ms
        // delay is also dropped.
        hasShowReported = true
        LogUtil.d("BannerAdStateDelegate", "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        // The upload runs on the main handler 100 ms later and sends the same adEcpmInfo object,
        // stamped with the ids set above.
        mainHandler.postDelayed({
            viewModel.uploadAdBehavior(
                groupId,
                triggerPoint,
                AdBehavior.AD_SHOW.type,
                App.instance.packageName,
                lookAdNum,
                isPreAd,
                adEcpmInfo
            )
        }, 100)
    }

    /**
     * A close is reported every time it arrives, with the same id stamping as click and show.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        LogUtil.d(
            "BannerAdStateDelegate",
            "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId"
        )
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_CLOSE.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adEcpmInfo
        )
    }

}
