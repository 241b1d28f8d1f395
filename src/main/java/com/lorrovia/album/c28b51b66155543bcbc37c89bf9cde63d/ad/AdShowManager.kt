/*
 * Gates the app's ad requests with shared checks before passing them to the AdManager adapter.
 * Each show method rejects a null or finishing activity and checks App risk and ad-free state.
 * Most also check AppDataManager's per-format switch for the given isVip. Only when all checks
 * pass does it call the delegate's onAdRequest and then the matching AdManager call, so
 * onAdRequest always fires before the adapter starts. The interstitial paths also block recharge
 * pages and switch the global floating button to a temporary style, resetting it if the adapter
 * throws. Exceptions from AdManager calls are caught and logged rather than rethrown.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

import android.app.Activity
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.SplashAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.FabStyle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.GlobalFabManager
import com.cssky.adadapter.AdManager

object AdShowManager {
    private const val TAG = "AdShowManager"

    /**
     * Asks AdManager to load a reward ad without any of the activity, risk or VIP checks the show
     * methods apply; failures are only logged.
     */
    fun preRewardAd(activity: Activity) {
        LogUtil.d(TAG, "preRewardAd -> ")
        try {
            AdManager.loadRewardAd(activity)
        } catch (e: Exception) {
            LogUtil.e(TAG, "preRewardAd -> error: ${e.message}")
        }
    }

    /**
     * Same as preRewardAd but for interstitials, again with no gating.
     */
    fun preIntersAd(activity: Activity) {
        LogUtil.d(TAG, "preIntersAd -> ")
        try {
            AdManager.loadInterstitialAd(activity)
        } catch (e: Exception) {
            LogUtil.e(TAG, "preIntersAd -> error: ${e.message}")
        }
    }

    fun showBannerAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: BannerAdStateDelegate,
        isVip: Boolean,
    ) {
        // The ad-free check runs before activity validation, so a null activity can pass it and is
        // then rejected by checkActivityValid below.
        if (isVipAdFreeOnPage(activity)) {
            LogUtil.d(TAG, "showBannerAd -> skipped, ad free on page: ${activity?.javaClass?.simpleName}")
            return
        }
        if (!checkActivityValid(activity) ||
            !App.isNoRisk() ||
            !AppDataManager.isShowBanner(isVip)
        ) return

        // onAdRequest fires before the adapter call, so if AdManager throws, the delegate has
        // still seen a request.
        delegate.onAdRequest()
        try {
            AdManager.showBannerAd(
                activity!!,
                container,
                delegate,
            )
        } catch (e: Exception) {
            LogUtil.e(TAG, "showBannerAd -> error: ${e.message}")
        }
    }

    fun showRewardAd(
        activity: Activity?,
        delegate: RewardAdStateDelegate,
        isVip: Boolean,
        showCustomExt: String? = null
    )
    {
        // Unlike the other formats, a failed check here shows the user a toast asking them to
        // retry later.
        if (!checkActivityValid(activity) || !App.isNoRisk() ||
            !AppDataManager.isShowReward(isVip)
        ) {
            LogUtil.e("showRewardAd -> error:  $isVip ${App.isNoRisk()}")
            ToastUtil.showMessage("广告获取中，请稍后再试！")
            return
        }

        LogUtil.d(TAG, "showRewardAd ->>> ")
        delegate.onAdRequest()

        try {
            AdManager.showRewardAd(activity!!, delegate, showCustomExt)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showRewardAd -> error: ${e.message}")
        }
    }

    /**
     * Returns true only when the user id is non-empty, system info has ad.adBool true,
     * interstitials are enabled for this VIP state, the app is in the no-risk state, and it is not
     * ad-free time. Example: with adBool false, the result is false for either isVip value.
     */
    fun shouldShowIntersAd(isVip: Boolean): Boolean {
        // 用户 ID 为空时不展示广告
        if (App.instance.userInfo.id.isEmpty()) return false

        val systemInfoData = AppDataManager.getSystemInfoData()
        // takeIf yields the ad only when adBool is true, so the != null test needs the ad to be
        // both present and enabled; a null systemInfoData also gives false.
        return systemInfoData?.ad?.takeIf { it.adBool } != null &&
                AppDataManager.isIntersAdEnabled(isVip) &&
                App.isNoRisk() && !App.isNoAdTime()
    }

    /** 当前页面是否属于充值界面 */
    private fun isRechargePage(activity: Activity?): Boolean {
        // Matching uses simple class names, so renaming these activities silently turns this check
        // off.
        val name = activity?.javaClass?.simpleName ?: return false
        return name == "PrivatePayActivity" || name == "VIPPayActivity"
    }

    /** 当前页面是否属于私有服务区（用于 VIP 免广） */
    private fun isPrivateZonePage(activity: Activity?): Boolean {
        // PrivatePayActivity is also a recharge page, so interstitials skip it for everyone.
        // Banners and native ads skip it only for private zone VIPs.
        val name = activity?.javaClass?.simpleName ?: return false
        return name == "PrivateZoneActivity" ||
                name == "PrivateZoneComicActivity" ||
                name == "PrivatePayActivity"
    }

    /**
     * 当前页面是否免广：全局 VIP 免广，或私有服务区 VIP 免广
     */
    private fun isVipAdFreeOnPage(activity: Activity?): Boolean {
        // During ad-free time every page counts as ad-free, whatever the activity, including null.
        if (App.isNoAdTime()) return true
        if (App.isPrivateZoneVip() && isPrivateZonePage(activity)) return true
        return false
    }

    fun showIntersAd(
        activity: Activity?,
        delegate: IntersAdStateDelegate,
        isVip: Boolean
    ) {
        // The recharge-page check comes first and applies to every user, VIP or not.
        if (isRechargePage(activity)) {
            LogUtil.d(TAG, "showIntersAd -> skipped, recharge page: ${activity?.javaClass?.simpleName}")
            return
        }
        if (isVipAdFreeOnPage(activity)) {
            LogUtil.d(TAG, "showIntersAd -> skipped, ad free on page: ${activity?.javaClass?.simpleName}")
            return
        }
        if(!checkActivityValid(activity) || !shouldShowIntersAd(isVip)){
            return
        }
        LogUtil.d(TAG, "showIntersAd ->>>")
        delegate.onAdRequest()
        // On success the temporary style stays set here; only the catch block below resets it.
        GlobalFabManager.setTempStyle(FabStyle.VIP_NO_AD)
        try {
            AdManager.showInterstitialAd(activity!!, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showIntersAd -> error: ${e.message}")
            GlobalFabManager.clearTempStyle()
        }
    }

    /**
     * Follows the same flow as showIntersAd but is gated by the isShowChapter switch instead of
     * isIntersAdEnabled. Ad-free time is already excluded by isVipAdFreeOnPage above.
     */
    fun showIntersAdChapter(
        activity: Activity?,
        delegate: IntersAdStateDelegate,
        isVip: Boolean
    ) {
        if (isRechargePage(activity)) {
            LogUtil.d(TAG, "showIntersAdChapter -> skipped, recharge page: ${activity?.javaClass?.simpleName}")
            return
        }
        if (isVipAdFreeOnPage(activity)) {
            LogUtil.d(TAG, "showIntersAdChapter -> skipped, ad free on page: ${activity?.javaClass?.simpleName}")
            return
        }

        val systemInfoData = AppDataManager.getSystemInfoData()

        // Comparing with true treats a missing systemInfoData or ad as disabled.
        val isOpenIntersAd = systemInfoData?.ad?.adBool == true

        if (!checkActivityValid(activity) || !isOpenIntersAd || App.instance.userInfo.id.isEmpty() ||
            !App.isNoRisk() || !AppDataManager.isShowChapter(isVip)
        ){
            return
        }
        LogUtil.d(TAG, "showIntersAd ->>>")
        delegate.onAdRequest()
        GlobalFabManager.setTempStyle(FabStyle.VIP_NO_AD)
        try {
            AdManager.showInterstitialAd(activity!!, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showIntersAd -> error: ${e.message}")
            GlobalFabManager.clearTempStyle()
        }

    }

    /**
     * Splash ads skip the VIP and ad-free checks; only activity validity and the risk state gate
     * them.
     */
    fun showSplashAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: SplashAdStateDelegate
    ) {
        // 检查条件
        if (!checkActivityValid(activity) || !App.isNoRisk()) return

        // container.height is read when this runs; before the container is laid out it is 0, and
        // that 0 is what AdManager receives.
        LogUtil.d(TAG, "showSplashAd ->>>  height: ${container.height}")
        delegate.onAdRequest()

        try {
            AdManager.showSplashAd(activity!!, container, container.height, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showSplashAd -> error: ${e.message}")
        }
    }

    /**
     * Uses the same gating as showNativeAd, but logs the failing check values and calls
     * showGlobalFeedAd instead of showFeedAd.
     */
    fun showGlobalNativeAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: NativeAdStateDelegate,
        isVip: Boolean,
    ) {
        if (isVipAdFreeOnPage(activity)) {
            LogUtil.d(TAG, "showGlobalNativeAd -> skipped, ad free on page: ${activity?.javaClass?.simpleName}")
            return
        }
        if (!checkActivityValid(activity) || !App.isNoRisk() ||
            !AppDataManager.isShowNative(isVip)
        ){
            // isShowNative is evaluated a second time only to include it in the log.
            LogUtil.e("showGlobalNativeAd -> error:  $isVip ${App.isNoRisk()} ${AppDataManager.isShowNative(isVip)}" )
            return
        }


        delegate.onAdRequest()
        try {
            AdManager.showGlobalFeedAd(
                activity!!,
                container,
                delegate
            )
        } catch (e: Exception) {
            LogUtil.e(TAG, "showGlobalNativeAd -> error: ${e.message}")
        }
    }

    fun showNativeAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: NativeAdStateDelegate,
        isVip: Boolean
    ) {
        if (isVipAdFreeOnPage(activity)) {
            LogUtil.d(TAG, "showNativeAd -> skipped, ad free on page: ${activity?.javaClass?.simpleName}")
            return
        }
        if (!checkActivityValid(activity) || !App.isNoRisk() ||
            !AppDataManager.isShowNative(isVip)
        ) return

        delegate.onAdRequest()
        try {
            AdManager.showFeedAd(activity!!, container, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showNativeAd -> error: ${e.message}")
        }
    }

    /**
     * Public so callers can use the same null-or-finishing test; a finishing activity is treated
     * like a missing one.
     */
    fun checkActivityValid(activity: Activity?): Boolean{
        if (activity == null || activity.isFinishing) {
            LogUtil.d(TAG, "checkActivityValid -> activity is null or finishing")
            return  false
        }

        return true
    }
}
