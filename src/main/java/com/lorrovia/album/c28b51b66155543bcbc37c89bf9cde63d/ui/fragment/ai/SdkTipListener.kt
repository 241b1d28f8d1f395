/*
 * Drives the partner chat's mixed dialog, which offers either the SDK route or an ad, and logs
 * each button under COMIC_AI_CHAT_ADS_SDK_DIALOG. Cancel sends the user to fragment.goSDK, close
 * shows an interstitial, and sure plays an ad for adGroupId. A watched ad is reported through
 * chatRestore, and onShow fills the feed slot with a native ad.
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
 * As in AdTipListener, tipDialog is a Ref holder: the dialog may be assigned after construction,
 * and element is read when sure runs.
 */
class SdkTipListener(
    private val fragment: PartnerPageFragment,
    private val adGroupId: String,
    private val tipDialog: Ref.ObjectRef<AITipDialog>
) : AITipDialog.AITipListener {
    /**
     * Despite its name, cancel leads to the SDK and is logged as userClick; close is the one
     * logged as userClose.
     */
    override fun cancel() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentDetail = "点击去sdk",
            referer = "伴侣聊天",
            ""
        )
        fragment.goSDK()
    }

    override fun close() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClose",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentDetail = "关闭广告sdk混合弹窗",
            referer = "伴侣聊天",
            ""
        )
        AdShowManager.showIntersAd(
            fragment.activity,
            SdkTipCloseIntersAd(fragment.adsViewModel),
            App.isVip()
        )
    }

    override fun sure() {
        // The interface's submit runs first, and the ad starts only after the click is logged.
        super.submit()
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            contentDetail = "点击看广告",
            referer = "伴侣聊天",
            ""
        )
        fragment.lookAds(adGroupId, tipDialog.element)
    }

    override fun lookAdsSuccess(adEcpmInfo: AdEcpmInfo?) {
        super.lookAdsSuccess(adEcpmInfo)
        // Null parts become the text "null"; for example, no companionData gives "null" as the
        // first argument.
        fragment.viewModel.chatRestore(
            fragment.companionData?.id.toString(),
            "ad",
            adEcpmInfo?.ecpm.toString(),
            adEcpmInfo?.adUniqueId.toString()
        )
    }

    override fun onShow(feedContainer: ViewGroup?) {
        // A null container means no native ad is shown.
        feedContainer?.let { holder ->
            AdShowManager.showNativeAd(
                fragment.activity,
                holder,
                SdkTipNativeAd(fragment.adsViewModel),
                App.isVip()
            )
        }
    }
}
