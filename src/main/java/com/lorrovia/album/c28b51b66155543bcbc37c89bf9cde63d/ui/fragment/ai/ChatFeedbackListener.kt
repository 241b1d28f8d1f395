/*
 * Drives the partner chat's feedback dialog under the COMIC_AI_CHAT_FEEDBACK_DIALOG trigger.
 * Cancel logs a close and shows an interstitial, and submit logs a click and passes the chosen
 * role and scene to viewModel.feedbackRole. onShow puts a native ad in the dialog's feed slot.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.FeedBackDialog

class ChatFeedbackListener(private val fragment: PartnerPageFragment) : FeedBackDialog.FeedbackListener {
    override fun cancel() {
        // Cancel is logged with behaviorType userClose, while submit uses userClick.
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClose",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentDetail = "点击取消",
            referer = "伴侣聊天",
            ""
        )
        AdShowManager.showIntersAd(
            fragment.activity,
            ChatFeedbackCancelIntersAd(fragment.adsViewModel),
            App.isVip()
        )
    }

    override fun submit(role: String, scene: String) {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentDetail = "点击提交",
            referer = "伴侣聊天",
            ""
        )
        // Feedback is sent only after the click is logged, and role and scene are passed on
        // unchanged.
        fragment.viewModel.feedbackRole(role, scene)
    }

    override fun onShow(feedContainer: ViewGroup?) {
        // With a null container nothing is shown and no native ad delegate is created.
        feedContainer?.let { holder ->
            AdShowManager.showNativeAd(
                fragment.activity,
                holder,
                ChatFeedbackNativeAd(fragment.adsViewModel),
                App.isVip()
            )
        }
    }
}
