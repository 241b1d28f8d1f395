/*
 * Counts completed reward ads toward a chapter unlock. adsNum and tipDialog are shared holders, so
 * each delegate created by SureTipListener adds to one count and updates one dialog. When the
 * count reaches the activity's unlockValue, the dialog closes and the view model is asked to
 * unlock futureChapterId.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.os.Bundle

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.VipUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

import kotlin.jvm.internal.Ref

class SureAdRewardDelegate(
    private val adsNum: Ref.IntRef,
    private val tipDialog: Ref.ObjectRef<VipUnlockDialog>,
    private val activity: ComicDetailsActivity,
    model: AdsViewModel,
    adId: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, adId, null, false, -1, dialog) {
    /**
     * Starts false for each new delegate and becomes true only on a valid reward.
     */
    var isComplete = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) isComplete = true
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            // With an unlockValue of 3, the first completed ad makes adsNum 1 and the text asks
            // for 2 more ads. The third ad brings it to 3, which dismisses the dialog and requests
            // the unlock, using member id "0" when memberBean is null.
            adsNum.element++
            tipDialog.element.setContent("观看${activity.unlockModuleItem.unlockValue - adsNum.element}广告即可解锁章节")
            if (adsNum.element >= activity.unlockModuleItem.unlockValue) {
                tipDialog.element.dismiss()
                activity.viewModel.menberUserClicksOnChapter(
                    activity.memberBean?.id ?: "0",
                    activity.futureChapterId,
                    "3"
                )
            }
        }
    }
}
