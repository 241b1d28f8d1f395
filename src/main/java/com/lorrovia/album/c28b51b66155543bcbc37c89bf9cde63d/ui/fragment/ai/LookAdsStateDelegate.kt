/*
 * Tracks whether a rewarded ad on the companion chat page was watched through, and on close logs
 * either a completed-unlock or a quit-unlock behavior event through the fragment's view model.
 * onReward sets the flag when the reward is valid, so a completion counts only if onReward runs
 * before onAdClose; on completion the ad's eCPM info is also handed to the tip dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.os.Bundle

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.AITipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class LookAdsStateDelegate(
    private val adGroupId: String,
    private val fragment: PartnerPageFragment,
    private val tipDialog: AITipDialog,
    model: AdsViewModel,
    triggerPoint: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, triggerPoint, adGroupId, false, 0, dialog) {

    /**
     * Only onReward sets this, and only for a valid reward; onAdClose reads it to pick which event
     * to log.
     */
    var isComplete = false // 用户是否完整观看了广告

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if(isComplete){
            // The label joins companion id and eCPM, e.g. id 12 and eCPM 3 give
            // "12-unlock_target-chat-3"; a missing eCPM gives 0, and a null id is written as
            // "null".
            fragment.viewModel.behaviorAdd(BehaviorTrigger.AD_COMPLETE_ROLE_UNLOCK.value,
                "other",
                "userInto",
                "伴侣聊天",
                "ad-角色解锁广告完成",
                "AI伴侣-角色解锁广告完成",
                "${fragment.companionData?.id?.toString()}-unlock_target-chat-${adEcpmInfo?.ecpm ?: 0}",
                "伴侣聊天",
                ""
            )
            tipDialog.addAdsNum(adEcpmInfo)
        } else {
            // The quit label is the same but has no eCPM suffix.
            fragment.viewModel.behaviorAdd(BehaviorTrigger.AD_QUIT_ROLE_UNLOCK.value,
                "other",
                "userInto",
                "伴侣聊天",
                "ad-角色解锁广告中途退出",
                "AI伴侣-角色解锁广告退出",
                "${fragment.companionData?.id?.toString()}-unlock_target-chat",
                "伴侣聊天",
                ""
            )
        }

    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if(isRewardValid){
            isComplete = true
        }
    }
}
