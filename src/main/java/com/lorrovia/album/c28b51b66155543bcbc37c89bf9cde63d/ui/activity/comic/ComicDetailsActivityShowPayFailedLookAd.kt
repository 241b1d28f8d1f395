/*
 * Reward-ad delegate launched from the pay-failed dialog. onReward sets isComplete for a valid
 * reward. Only when that flag is set does onAdClose report the ad's ecpm through the activity's
 * view model and then close the activity's pay dialog and the pay-failed dialog. The dialog is
 * held in a Ref.ObjectRef, so close dismisses whichever instance the ref holds at that moment.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.os.Bundle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.PayFailedDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo
import kotlin.jvm.internal.Ref

/**
 * 激励视频广告委托
 */
internal class ComicDetailsActivityShowPayFailedLookAd(
    private val activity: ComicDetailsActivity,
    private val payFailedDialog: Ref.ObjectRef<PayFailedDialog>,
    adsViewModel: AdsViewModel,
    scene: String,
    loadingDialog: LoadingDialog
) : RewardAdStateDelegate(adsViewModel, scene, null, true, 0, loadingDialog) {
    // 广告播放完成
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // 没有完整播放广告，那么直接取消
        if (!isComplete) {
            return
        }

        // When adEcpmInfo is null, the safe call yields null and toString() sends the text "null".
        activity.viewModel.serverCallback(
            adEcpmInfo?.ecpm.toString(),
            "漫画"
        )

        // The report above runs before this check, so it is sent even when the activity is
        // finishing. Only the dialog work is skipped.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        if (activity.payDialog?.isShowing == true) {
            activity.payDialog?.dismiss()
        }
        payFailedDialog.element.dismiss()
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves isComplete false, so the later close sends no report and leaves
        // both dialogs open.
        if (!isRewardValid) {
            return
        }
        isComplete = true
    }
}
