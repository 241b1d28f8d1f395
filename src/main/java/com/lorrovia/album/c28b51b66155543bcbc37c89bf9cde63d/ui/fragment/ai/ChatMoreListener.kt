/*
 * Handles the partner chat's more menu, and each entry first logs a COMIC_AI_CHAT_MORE_DIALOG
 * behavior. The chat record entry opens ChatRecordActivity through the fragment's launcher. The
 * feedback entry builds a FeedBackDialog, stores it on the fragment, wires a ChatFeedbackListener
 * and shows it. Cancel only logs.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.content.Intent

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.ChatRecordActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.ChatMoreDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.FeedBackDialog

class ChatMoreListener(private val fragment: PartnerPageFragment) : ChatMoreDialog.MoreListener {
    override fun chatRecord() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentDetail = "点击聊天记录",
            referer = "伴侣聊天",
            ""
        )
        // requireActivity throws if the fragment is not attached to an activity, so this must run
        // while it is attached.
        fragment.chatRecordLauncher.launch(Intent(fragment.requireActivity(), ChatRecordActivity::class.java))
    }

    override fun chatFeeback() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentDetail = "点击反馈",
            referer = "伴侣聊天",
            ""
        )
        // The new dialog replaces any earlier one held in fragment.feedBackDialog.
        fragment.feedBackDialog = FeedBackDialog(fragment.requireActivity())
        // The listener is set before show so the shown dialog's callbacks reach
        // ChatFeedbackListener; the safe calls are needed because the property is nullable.
        fragment.feedBackDialog?.setFeedbackListener(ChatFeedbackListener(fragment))
        fragment.feedBackDialog?.show()
        // This second log goes under the feedback dialog's own trigger, so one tap records two
        // behaviors: a more-menu click and the feedback popup being raised.
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClick",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_FEEDBACK_DIALOG.desc,
            contentDetail = "弹窗拉起",
            referer = "伴侣聊天",
            ""
        )
    }

    override fun cancel() {
        fragment.viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.value,
            behaviorModule = "other",
            behaviorType = "userClose",
            behaviorTarget = "伴侣聊天",
            behaviorTargetType = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentName = BehaviorTrigger.COMIC_AI_CHAT_MORE_DIALOG.desc,
            contentDetail = "点击取消",
            referer = "伴侣聊天",
            ""
        )
    }
}
