// Stand-in for the ad network SDK's (com.cssky.adadapter) listener interfaces; the real SDK is not served by any
// registry. Every callback has an empty default body: a listener overrides only what it needs.
package com.cssky.adadapter.listener

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo

interface BannerAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdLoadError(errorCode: Int, errorMsg: String) {}
}

interface FeedAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdLoadError(errorCode: Int, errorMsg: String) {}
}

interface InterstitialAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdLoadError(errorCode: Int, errorMsg: String) {}
}

interface RewardAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onVideoError(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {}
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdLoadError(errorCode: Int, errorMsg: String) {}
}

interface SplashAdListener {
    fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {}
    fun onLoadFail(errMsg: String) {}
    fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {}
    fun onShowFail(errMsg: String) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?) {}
    /** [closeType]: [CLOSE_SKIP] when the user skipped, [CLOSE_END] when the countdown ran out. */
    fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {}

    companion object {
        const val CLOSE_SKIP = 1
        const val CLOSE_END = 2
    }
}
