package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.AITipDialog
import com.cssky.adadapter.model.AdEcpmInfo

import kotlin.jvm.internal.Ref

/**
 * Listener for the mixed ad/SDK dialog. Events log under COMIC_AI_CHAT_ADS_SDK_DIALOG, separate
 * from the plain ad tip dialog.
 */
class SdkTipListener(
    private val fragment: PartnerPageFragment,
    private val adGroupId: String,
    private val tipDialog: Ref.ObjectRef<AITipDialog>
) : AITipDialog.AITipListener {
    /**
     * In this dialog, cancel() is the go-to-SDK choice, not a dismissal. Dismissing arrives
     * through close().
     */
    override fun cancel() {
        fragment.viewModel.behaviorAdd(
            behaviorTrigger = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            locationType = "other",
            interactionEle = "userClick",
            interactionPage = "伴侣聊天",
            reqId = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            pageName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            interactionDes = "点击去sdk",
            eventSource = "伴侣聊天",
            ""
        )
        fragment.goSDK()
    }

    /**
     * Logged as userClose, unlike AdTipListener.close, which logs userClick.
     */
    override fun close() {
        fragment.viewModel.behaviorAdd(
            behaviorTrigger = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            locationType = "other",
            interactionEle = "userClose",
            interactionPage = "伴侣聊天",
            reqId = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            pageName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            interactionDes = "关闭广告sdk混合弹窗",
            eventSource = "伴侣聊天",
            ""
        )
        AdShowManager.showIntersAd(
            fragment.activity,
            SdkTipCloseIntersAd(fragment.adsViewModel),
            App.isVip()
        )
    }

    /**
     * The ad button of this dialog arrives through sure(), not submit().
     */
    override fun sure() {
        super.submit()
        fragment.viewModel.behaviorAdd(
            behaviorTrigger = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.value,
            locationType = "other",
            interactionEle = "userClick",
            interactionPage = "伴侣聊天",
            reqId = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            pageName = BehaviorTrigger.COMIC_AI_CHAT_ADS_SDK_DIALOG.desc,
            interactionDes = "点击看广告",
            eventSource = "伴侣聊天",
            ""
        )
        // Here the click is logged before the ad starts, the reverse of AdTipListener.submit.
        fragment.lookAds(adGroupId, tipDialog.element)
    }

    /**
     * Same restore as AdTipListener: a null adEcpmInfo sends ecpm and adUniqueId as "null".
     */
    override fun lookAdsSuccess(adEcpmInfo: AdEcpmInfo?) {
        super.lookAdsSuccess(adEcpmInfo)
        fragment.viewModel.chatRestore(
            fragment.companionData?.id.toString(),
            "ad",
            adEcpmInfo?.ecpm.toString(),
            adEcpmInfo?.adUniqueId.toString()
        )
    }

    /**
     * Without a container, no native ad is requested.
     */
    override fun onShow(feedContainer: ViewGroup?) {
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
