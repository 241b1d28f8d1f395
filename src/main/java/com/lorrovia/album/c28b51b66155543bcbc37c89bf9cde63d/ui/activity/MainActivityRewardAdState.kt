/*
 * Handles a rewarded ad shown for a group. On close it bumps the ads dialog's counter if the
 * reward arrived. Then, if the app config asks for it, it chains an interstitial under the
 * OUT_ADS_BACK trigger that reuses the same group id and looked-ad count.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.os.Bundle

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class MainActivityRewardAdState(
    private val groupId: String,
    private val lookedAdNum: Int,
    private val activity: MainActivity,
    model: AdsViewModel?,
    triggerId: String,
    dialog: LoadingDialog?,
) : RewardAdStateDelegate(model, triggerId, groupId, true, lookedAdNum, dialog) {

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived()) {
           activity.adsDialog?.addNum()
        }
        // This check runs whether or not the reward arrived. App.isVip() is passed through to
        // AdShowManager for the interstitial.
        if (AppDataManager.shouldShowCombineIntersAd()) {
            AdShowManager.showIntersAd(
                activity,
                IntersAdStateDelegate(
                    activity.adsViewModel,AdTrigger.OUT_ADS_BACK.value,groupId,true,lookedAdNum
                ),
                App.isVip()
            )
        }
    }
}
