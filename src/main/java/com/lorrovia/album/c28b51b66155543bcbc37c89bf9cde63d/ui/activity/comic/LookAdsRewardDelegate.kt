/*
 * Wraps a chapter-unlock reward ad. onReward marks the ad complete when the reward is valid, and
 * onAdClose branches on that flag. A completed view logs a completion event, reports ecpm and
 * source to the server callback, and closes the pay dialog. A close without a valid reward only
 * logs a quit event.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.os.Bundle

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class LookAdsRewardDelegate(
    private val activity: ComicDetailsActivity,
    private val source: String,
    model: AdsViewModel,
    adId: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, adId, null, false, -1, dialog) {
    /**
     * Only onReward sets this flag and nothing here clears it, so after one valid reward every
     * later close of this instance takes the completed branch.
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
            // The detail joins the name, future chapter and ecpm, for example "Name-12-0" when no
            // ecpm is reported.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AD_COMPLETE_CHAPTER_UNLOCK.value,
                behaviorModule = "other",
                behaviorType = "userInto",
                behaviorTarget = "漫画详情页",
                behaviorTargetType = "ad-章节解锁广告完成",
                contentName = "漫画产品-章节广告解锁完成",
                contentDetail = activity.comicDetailsData?.comicInfo?.name + "-" + activity.futureChapterId + "-" + (adEcpmInfo?.ecpm
                    ?: 0),
                referer = "漫画详情页",
                ""
            )
            // ecpm is sent as text, so an absent value arrives as the string "null".
            activity.viewModel.serverCallback((adEcpmInfo?.ecpm ?: null).toString(), source)
            // The dialog is dismissed only while the activity is alive and the dialog is showing,
            // so its window is never touched after the activity is going away.
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (activity.payDialog?.isShowing == true) {
                    activity.payDialog?.dismiss()
                }
            }
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AD_QUIT_CHAPTER_UNLOCK.value,
                behaviorModule = "other",
                behaviorType = "userInto",
                behaviorTarget = "漫画详情页",
                behaviorTargetType = "ad-章节解锁广告中途退出",
                contentName = "漫画产品-章节广告解锁退出",
                contentDetail = activity.comicDetailsData?.comicInfo?.name + "-" + activity.futureChapterId,
                referer = "漫画详情页",
                ""
            )
        }
    }
}
