/*
 * Holds process-wide mutable state in one object: system info and ad data that callers assign
 * directly, and product source and refund state that change only through setter methods. The ad
 * gates read systemInfoData.ad each time they are called. They therefore answer false until
 * systemInfoData is set, and they follow any later replacement of it. Most gates need both the
 * master adBool flag and the chosen slot's switch to be on for the caller's VIP state.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdSwitch
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ProductSourceInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundConfigData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundPreviewData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemInfoData

/** Configuration loaded from the server at start-up, and the ad gates read from it. */
object AppDataManager {
    /**
     * The JvmName makes the JVM getter systemInfoData(), so it does not clash with the explicit
     * getSystemInfoData() below; adData works the same way.
     */
    @get:JvmName("systemInfoData")
    var systemInfoData: SystemInfoData? = null
    @get:JvmName("adData")
    var adData: AdData? = null
    var productSourceInfo: ProductSourceInfo? = null
        private set

    fun getSystemInfoData() = systemInfoData
    fun getAdData() = adData

    /**
     * This is the only way to set the field from outside, and it takes a non-null value, so once
     * set it cannot be cleared from outside.
     */
    fun setProductSourceInfo(info: ProductSourceInfo) {
        productSourceInfo = info
    }

    /** The server's refund config. */
    var refundConfig: RefundConfigData? = null
        private set
    /** The refund under way: when its order's VIP was activated (ms), its preview, the reward ads watched for it. */
    var refundActivateTime: Long? = null
    var refundPreview: RefundPreviewData? = null
    /**
     * Starts at 0 and changes only through setRefundAdWatchedCount, which does no range check.
     */
    var refundAdWatchedCount = 0
        private set

    /**
     * Accepts null, which clears the config, so refundEntranceEnabled turns false.
     */
    fun setRefundConfig(config: RefundConfigData?) {
        refundConfig = config
    }

    /**
     * False when no config is loaded or its flag is null.
     */
    fun refundEntranceEnabled() = refundConfig?.entranceEnabled == true

    fun setRefundAdWatchedCount(count: Int) {
        refundAdWatchedCount = count
    }

    private val ad: AdConfig? get() = systemInfoData?.ad

    /**
     * Both conditions must hold. For example, adBool true with a null banner switch gives false,
     * and a missing ad config gives false.
     */
    private fun enabled(switch: (AdConfig) -> AdSwitch?, isVip: Boolean) =
        ad?.let { it.adBool && switch(it)?.on(isVip) == true } ?: false

    fun isShowBanner(isVip: Boolean) = enabled(AdConfig::banner, isVip)
    fun isShowReward(isVip: Boolean) = enabled(AdConfig::reward, isVip)
    fun isIntersAdEnabled(isVip: Boolean) = enabled(AdConfig::inters, isVip)
    fun isShowChapter(isVip: Boolean) = enabled(AdConfig::chapter, isVip)
    fun isShowNative(isVip: Boolean) = enabled(AdConfig::native, isVip)
    fun isShowFrontAd(isVip: Boolean) = enabled(AdConfig::front, isVip)

    /**
     * Ignores isVip; true only when intersMode is exactly "global".
     */
    fun isGlobalIntersMode(isVip: Boolean) = ad?.intersMode == "global"
    /**
     * Needs the inters gate open and a positive getMillisTime for this VIP state; a missing
     * systemInfoData counts as 0, so the result is false.
     */
    fun globalIntersEnable(isVip: Boolean) = isIntersAdEnabled(isVip) && (systemInfoData?.getMillisTime(isVip) ?: 0) > 0

    /** Page mode of the timed interstitial: only on the configured pages. */
    fun shouldShowIntersAd(triggerPage: String, isVip: Boolean) =
        triggerPage.isNotEmpty() && ad?.intersPages?.contains(triggerPage) == true && isIntersAdEnabled(isVip)

    /**
     * Unlike the other gates, this one checks neither adBool nor the VIP state.
     */
    fun shouldShowCombineIntersAd() = ad?.combineInters == true

    /**
     * Unlike shouldShowIntersAd, this does not reject an empty trigger; it passes if specialInters
     * contains it and the inters gate is open.
     */
    fun shouldShowSpecialIntersAd(trigger: String, isVip: Boolean) =
        ad?.specialInters?.contains(trigger) == true && isIntersAdEnabled(isVip)
}
