/*
 * Drives the partner chat's ad tip dialog. Close and submit are both logged through behaviorAdd
 * under COMIC_AI_CHAT_ADS_DIALOG. Close then shows an interstitial, and submit asks the fragment
 * to play an ad for adGroupId. A watched ad is reported through chatRestore, and onShow fills the
 * dialog's feed slot with a native ad.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.AITipDialog
import com.cssky.adadapter.model.AdEcpmInfo

import kotlin.jvm.internal.Ref

/**
 * tipDialog is a Ref holder, so the listener can be built before the dialog is assigned; element
 * is read only when submit runs.
 */
class AdTipListener(
    private val fragment: PartnerPageFragment,
    private val adGroupId: String,
    private val tipDialog: Ref.ObjectRef<AITipDialog>
) : AITipDialog.AITipListener {
    override fun close() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.desc,
            contentDetail = "关闭广告",
            referer = "伴侣聊天",
            ""
        )
        // Runs only after the close has been logged.
        AdShowManager.showIntersAd(
            fragment.activity,
            AdTipCloseIntersAd(fragment.adsViewModel),
            App.isVip()
        )
    }

    override fun submit() {
        // The inherited submit runs first, then the ad is started, and the click is logged last.
        super.submit()
        fragment.lookAds(adGroupId, tipDialog.element)
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_ADS_DIALOG.desc,
            contentDetail = "点击看广告",
            referer = "伴侣聊天",
            ""
        )
    }

    override fun lookAdsSuccess(adEcpmInfo: AdEcpmInfo?) {
        super.lookAdsSuccess(adEcpmInfo)
        // Nullable parts become the text "null": with adEcpmInfo null the call is chatRestore(id,
        // "ad", "null", "null").
        fragment.viewModel.chatRestore(
            fragment.companionData?.id.toString(),
            "ad",
            adEcpmInfo?.ecpm.toString(),
            adEcpmInfo?.adUniqueId.toString()
        )
    }

    override fun onShow(feedContainer: ViewGroup?) {
        // A null container shows no native ad, and no delegate is created.
        feedContainer?.let { holder ->
            AdShowManager.showNativeAd(
                fragment.activity,
                holder,
                AdTipNativeAd(fragment.adsViewModel),
                App.isVip()
            )
        }
    }
}
