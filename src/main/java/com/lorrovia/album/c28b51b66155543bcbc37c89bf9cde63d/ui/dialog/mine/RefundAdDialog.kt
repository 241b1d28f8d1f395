/*
 * Runs a modal dialog that asks the user to watch taskCount rewarded ads in turn before a submit
 * callback fires. Each tap on the go button shows one ad through AdShowManager, alternating the
 * trigger position, and arms a 30-second main-thread fallback. Whichever of video completion, ad
 * close or timeout comes first counts that ad once through onAdTaskFinished. When the count
 * reaches taskCount, it stores the count, dismisses and invokes the callback; otherwise it
 * refreshes the progress label.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.getMainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.RefundAdDialogBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * 退款广告弹窗：点击前往激励视频，完成 taskCount 个不同位置广告后关闭弹窗并执行回调。
 * 各次广告轮换触发位置。
 */
class RefundAdDialog(
    context: Context,
    private val adsViewModel: AdsViewModel,
    private val loadingDialog: Dialog? = null,
    private val taskCount: Int = 2
) : BaseDialog<RefundAdDialogBinding>(context, R.style.CenterDialog), View.OnClickListener {

    private val TAG = "RefundAdDialog"
    /**
     * Counts finished ads whether or not the reward arrived, and also picks the trigger and the
     * progress number.
     */
    private var doneCount = 0
    private var onSubmitAfterAd: (() -> Unit)? = null
    /**
     * Lets onAdTaskFinished run once per ad even though completion, close and timeout can each
     * call it; watchAd resets it before each ad.
     */
    private var adTaskFinished = false
    /**
     * Set while an ad's fallback is pending, so watchAd treats it as an ad in progress.
     */
    private var timeoutRunnable: Runnable? = null

    // 激励广告触发位置池
    private val triggers = listOf(AdTrigger.MAIN_REWARDED, AdTrigger.OUT_REWARDED)

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setOnSubmitAfterAdListener(listener: () -> Unit): RefundAdDialog {
        this.onSubmitAfterAd = listener
        return this
    }

    override fun getViewBinding(inflater: LayoutInflater): RefundAdDialogBinding {
        return RefundAdDialogBinding.inflate(inflater)
    }

    override fun initData() {
        setupCenterWindow()
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps are disabled, so only the dialog's own buttons or the
        // finished ad sequence close it.
        setCancelable(false)
        updateUI()
    }

    override fun initClick() {
        binding.btnGo.setOnClickListener(this)
        // Cancel views are found by their displayed text, and only among the direct children of
        // the root's first child.
        val customView = binding.root.getChildAt(0)
        if (customView is ViewGroup) {
            for (i in 0 until customView.childCount) {
                val child = customView.getChildAt(i)
                if (child is TextView && child.text == "取消") {
                    child.setOnClickListener(this)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Any other registered view, meaning a matched cancel text, just dismisses, which also
        // drops a pending timeout.
        when (v) {
            binding.btnGo -> watchAd()
            else -> dismiss()
        }
    }

    /**
     * Follows baseContext links through ContextWrapper layers until an Activity appears, and
     * returns null when the chain ends without one.
     */
    private fun findActivity(ctx: Context?): Activity? {
        var current = ctx
        while (current != null) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    private fun watchAd() {
        LogUtil.d(
            TAG,
            "watchAd -> doneCount=$doneCount, taskCount=$taskCount, " +
                    "isVip=${App.isVip()}, isNoRisk=${App.isNoRisk()}, " +
                    "isShowReward=${AppDataManager.isShowReward(App.isVip())}"
        )

        // Taps after all tasks are done, or while an ad is still under way (its timeout pending), are ignored.
        if (doneCount >= taskCount || timeoutRunnable != null) return
        // ownerActivity is tried first; if neither source yields an Activity, the tap is logged
        // and dropped with no state changed.
        val activity = ownerActivity ?: findActivity(context) ?: run {
            LogUtil.e(TAG, "watchAd -> context is not Activity: $context")
            return
        }

        adTaskFinished = false
        // With the two triggers, doneCount 0 uses MAIN_REWARDED, 1 uses OUT_REWARDED and 2 wraps
        // back to MAIN_REWARDED.
        val currentTrigger = triggers[doneCount % triggers.size] // 触发位错开

        AdShowManager.showRewardAd(
            activity,
            object : RewardAdStateDelegate(
                adsViewModel,
                currentTrigger.value,
                loadingDialog = loadingDialog
            ) {
                override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onVideoComplete(adEcpmInfo, transId)
                    // Both completion and close call in here; the adTaskFinished guard counts only
                    // the first.
                    onAdTaskFinished(isRewardArrived)
                }

                override fun onAdLoadError(errorCode: Int, errorMsg: String) {
                    super.onAdLoadError(errorCode, errorMsg)
                    // A load error disarms the fallback without counting, so the next tap retries
                    // the same step with the same trigger.
                    cancelTimeoutFallback()
                }

                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    onAdTaskFinished(isRewardArrived)
                }
            },
            App.isVip()
        )

        // 30s 兜底，防止广告流程异常导致回调永不触发
        timeoutRunnable = Runnable {
            // Reports the ad as unrewarded, yet it still advances doneCount like a real finish.
            if (!adTaskFinished) {
                LogUtil.e(TAG, "watchAd -> timeout fallback, force finish ad task")
                onAdTaskFinished(false)
            }
        }
        getMainHandler().postDelayed(timeoutRunnable!!, 30000)
    }

    private fun cancelTimeoutFallback() {
        // Clearing the field as well as the posted callback is what lets the next tap pass
        // watchAd's guard.
        timeoutRunnable?.let { getMainHandler().removeCallbacks(it) }
        timeoutRunnable = null
    }

    override fun dismiss() {
        // Cancels the fallback so it cannot fire after the dialog has closed.
        cancelTimeoutFallback()
        super.dismiss()
    }

    private fun onAdTaskFinished(rewardArrived: Boolean) {
        if (adTaskFinished) return
        adTaskFinished = true
        cancelTimeoutFallback()
        LogUtil.d(TAG, "onAdTaskFinished -> rewardArrived=$rewardArrived, doneCount=$doneCount")

        // Hides the caller's loading dialog, if one was given, on every finish path including
        // timeout.
        loadingDialog?.dismiss()

        doneCount++
        if (doneCount >= taskCount) {
            // Persists the required count only once all ads are done, before the dialog closes.
            AppDataManager.setRefundAdWatchedCount(taskCount)
            // 广告全部看完：关闭弹窗，执行回调
            dismiss()
            // Callback errors are caught and logged, so they do not escape into the ad or timeout
            // callback that led here.
            try {
                onSubmitAfterAd?.invoke()
            } catch (e: Exception) {
                LogUtil.e(TAG, "onAdTaskFinished -> onSubmitAfterAd error: ${e.message}")
            }
        } else {
            updateUI()
        }
    }

    private fun updateUI() {
        // Shows the next ad's 1-based position; for example, doneCount 1 with taskCount 2 shows 2
        // of 2.
        binding.tvCount.text = "第${doneCount + 1}/$taskCount 个"
    }
}
