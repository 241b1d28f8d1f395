package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction

import android.app.Dialog
import android.os.Bundle

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdBehavior
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.AdType
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * One reward ad: reports its request, show, click and close, and remembers whether the reward arrived.
 * [loadingDialog] shows from the request until the ad shows or fails. [toastOnError]: a failed load or play
 * tells the user. Members stay private under names the anonymous subclasses do not use for their own
 * (viewModel, groupId, activity, tag, tipDialog, isComplete, show(), isShowing …).
 */
open class RewardAdStateDelegate(
    viewModel: AdsViewModel?,
    triggerPoint: String,
    groupId: String? = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1,
    loadingDialog: Dialog? = null,
    adaptTime: Boolean = true,
    toastOnError: Boolean = true
) : RewardAdListener {
    private val adReporter = AdReporter(
        viewModel, triggerPoint, groupId ?: AdIdGenerator.generateIdForAdGroupId(), isPreAd, lookAdNum,
        AdType.REWARD, Config.rewardAdId
    )
    private val waitDialog = loadingDialog
    private val errorToast = toastOnError

    /** True once the network granted the reward (isRewardValid). */
    @get:JvmName("rewardArrivedFlag")
    var isRewardArrived = false
        private set

    fun isRewardArrived() = isRewardArrived

    /** Whether the user watched enough of the ad; by default, whether the reward arrived. */
    open fun isAdWatched(): Boolean = isRewardArrived

    fun onAdRequest() {
        waitDialog?.show()
        adReporter.request()
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        dismissWait()
        adReporter.report(AdBehavior.AD_SHOW, adEcpmInfo)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) = adReporter.report(AdBehavior.AD_CLICK, adEcpmInfo)

    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        LogUtil.d("RewardAdStateDelegate", "onReward -> valid: $isRewardValid, type: $rewardType")
        if (isRewardValid) isRewardArrived = true
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        dismissWait()
        adReporter.report(AdBehavior.AD_CLOSE, adEcpmInfo)
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e("RewardAdStateDelegate", "onAdLoadError -> $errorCode $errorMsg")
        failed()
    }

    override fun onVideoError(adEcpmInfo: AdEcpmInfo?, transId: String?) = failed()

    private fun failed() {
        dismissWait()
        if (errorToast) ToastUtil.showMessage("广告加载失败，请稍后再试")
    }

    private fun dismissWait() {
        if (waitDialog?.isShowing == true) waitDialog.dismiss()
    }
}
