/*
 * Runs a reward ad under the "zjfl" ID. When the ad closes with its reward earned, it records a
 * completion event and asks the details view model to finish the extra chapter unlock tied to
 * taskToken.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class ChapterExtraAdRewardDelegate(
    private val activity: ComicDetailsActivity,
    private val taskToken: String, model: AdsViewModel, dialog: LoadingDialog
) : RewardAdStateDelegate(model, "zjfl", loadingDialog = dialog) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // If the base class reports that no reward arrived, the close ends here and nothing is
        // logged or unlocked.
        if (!isRewardArrived()) return
        // The detail joins the comic name and ecpm with a dash, so a missing ecpm gives "Name-0"
        // and a missing name gives "null-…".
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AD_COMPLETE_CHAPTER_EXTRA.value, "other",
            "userInto",
            "漫画详情页",
            "ad-追加福利广告完成",
            "漫画产品-章节追加福利解锁",
            "${activity.comicDetailsData?.comicInfo?.name}-${adEcpmInfo?.ecpm ?: 0}",
            "漫画详情页",
            ""
        )
        // The message returned by the unlock call is shown to the user as a toast.
        activity.viewModel.chapterUnlockExtraAdComplete(this@ChapterExtraAdRewardDelegate.taskToken) {
            ToastUtil.showMessage(it)
        }
    }
}
