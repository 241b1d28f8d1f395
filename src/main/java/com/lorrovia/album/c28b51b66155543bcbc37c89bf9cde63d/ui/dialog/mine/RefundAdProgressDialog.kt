/*
 * Runs a chain of rewarded ads until `taskCount` of them count as watched, then reports the count
 * through `onTaskFinished`. `start()` or the Go button calls `watchAd`, which requests an ad with
 * rotating slots. The ad callbacks, or fallback runnables posted on the main handler, all end in
 * `onAdFinished`, which adds to `doneCount` and then either finishes or refreshes or re-shows the
 * dialog. The flags `finished`, `adInFlight`, `adTaskFinished` and `adShown` are shared between
 * callbacks and runnables so that each ad is settled once and only one ad runs at a time. Every
 * `show()` also loads a native ad into the dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.getMainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogRefundAdProgressBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * `onTaskFinished` is called only from `finishTask`. It receives `taskCount` after a full run,
 * because `doneCount` grows by one and is checked each time. It receives 0 when `taskCount` is
 * zero or negative.
 */
class RefundAdProgressDialog(
    context: Context,
    private val adsViewModel: AdsViewModel,
    private val taskCount: Int,
    private val onTaskFinished: (count: Int) -> Unit
) : BaseDialog<DialogRefundAdProgressBinding>(context, R.style.CenterDialog), View.OnClickListener {

    companion object {
        /**
         * This is armed at `onAdShow`. If no close arrives within this time, the ad is settled as
         * watched only if it completed or its reward arrived.
         */
        private const val AD_SHOW_TIMEOUT_MILLIS = 120000L  // 播放中无回调兜底：120s
        /**
         * This replaces the show timeout once the video completes, so a missing close settles the
         * ad sooner.
         */
        private const val AD_CLOSE_TIMEOUT_MILLIS = 10000L // 播放完成但未关闭兜底：10s
        /**
         * If `onAdShow` has not fired by this time, the dialog comes back and the in-flight slot
         * is freed.
         */
        private const val AD_NO_SHOW_MILLIS = 8000L        // 广告未展示就弹框兜底：8s
    }

    private val TAG = RefundAdProgressDialog::class.java.simpleName

    /**
     * 轮换使用的激励广告位
     */
    private val triggers = listOf(
        AdTrigger.MAIN_REWARDED,
        AdTrigger.OUT_REWARDED
    )

    /**
     * Counts watched ads and also picks the slot. For example, 0 → `MAIN_REWARDED`, 1 →
     * `OUT_REWARDED`, 2 → `MAIN_REWARDED`.
     */
    private var doneCount = 0

    /**
     * 防止[onTaskFinished]被回调多次
     */
    private var finished = false

    /**
     * 控制广告流程：每个广告只能回调一次
     */
    private var adTaskFinished = false

    /**
     * 防止重复展示/加载
     */
    private var adInFlight = false

    /**
     * 标记广告是否已经展示（true 表示广告已见到）
     */
    private var adShown = false

    /**
     * 播放期间无任何回调兜底
     */
    private var timeoutRunnable: Runnable? = null

    /**
     * 广告未展示就弹框的兜底
     */
    private var noShowRunnable: Runnable? = null

    fun start() {
        // A zero or negative count finishes at once without requesting any ad.
        if (taskCount <= 0) {
            finishTask()
            return
        }

        // 启动第一个广告任务
        watchAd()
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogRefundAdProgressBinding =
        DialogRefundAdProgressBinding.inflate(inflater)

    override fun initData() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        // Back can dismiss the dialog. That cancels the fallbacks, but `onTaskFinished` is not
        // called.
        setCancelable(true)
        updateUI()
    }

    override fun initClick() {
        binding.btnGo.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
    }

    override fun show() {
        super.show()
        // Runs on every `show()`, including re-shows after ad failures and timeouts, so a native
        // ad is requested each time.
        showFeedAd()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_go -> watchAd()
            R.id.btn_cancel -> dismiss()
        }
    }

    private fun showFeedAd() {
        // `ownerActivity` may be unset, so the context's wrapper chain is searched. Without an
        // Activity the native ad is skipped.
        val activity = ownerActivity ?: findActivity(context) ?: return
        AdShowManager.showGlobalNativeAd(
            activity,
            binding.nativeAdView,
            object : NativeAdStateDelegate(adsViewModel, AdTrigger.DIALOG_REFUND_AD_PROGRESS_NATIVE.value) {},
            App.isVip()
        )
    }

    override fun dismiss() {
        cancelTimeoutFallback()
        cancelNoShowFallback()
        super.dismiss()
    }

    /**
     * Unwraps `ContextWrapper` layers until it reaches an Activity or runs out of base contexts.
     */
    private fun findActivity(ctx: Context?): Activity? {
        var c = ctx
        while (c != null) {
            if (c is Activity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * 播放一次激励广告，广告关闭或超时兜底后统一走 [onAdFinished] 流程：
     * 累加进度并刷新dialog，或结束任务。
     */
    private fun watchAd() {
        // Once the task has reported its result, no further ad is started.
        if (finished) return

        // 正在请求或播放一支广告时，禁止再次触发
        if (adInFlight) {
            LogUtil.d(TAG, "watchAd -> ignored, ad already in flight")
            return
        }

        val activity = ownerActivity ?: findActivity(context) ?: run {
            LogUtil.e(TAG, "watchAd -> context is not Activity: $context")
            return
        }

        // 重置本次广告的状态
        adTaskFinished = false
        // Clears the flags left by the previous ad, so that its callbacks or timers cannot settle
        // this one.
        adShown = false
        adInFlight = true

        // Local to this ad and captured by the delegate below, so a new ad starts with `false`.
        var videoCompleted = false
        // Uses `doneCount` rather than an attempt counter, so a failed or unrewarded ad retries on
        // the same slot.
        val currentTrigger = triggers[doneCount % triggers.size]
        AdShowManager.showRewardAd(
            activity,
            object : RewardAdStateDelegate(adsViewModel, currentTrigger.value, null, false, 0, null, false, false) {

                override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdShow(adEcpmInfo, transId)
                    // Marks the ad as seen, which turns the pending no-show fallback into a no-op
                    // when it fires.
                    adShown = true
                    // The lambda reads `isAdWatched()` when the timer fires, not now, so a reward
                    // that arrives later still counts.
                    scheduleTimeoutFallback(AD_SHOW_TIMEOUT_MILLIS) { isAdWatched() }
                }

                override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onVideoComplete(adEcpmInfo, transId)
                    videoCompleted = true
                    // Scheduling cancels the 120 s timer first, so only the 10 s close timer
                    // remains.
                    scheduleTimeoutFallback(AD_CLOSE_TIMEOUT_MILLIS) { isAdWatched() }
                }

                override fun isAdWatched(): Boolean {
                    // Either signal counts as a watched ad. A close without either leaves
                    // `doneCount` unchanged.
                    return videoCompleted || isRewardArrived()
                }

                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // A normal close. If a timeout already settled this ad, `adTaskFinished` makes
                    // this call return early.
                    onAdFinished(isAdWatched())
                }

                override fun onAdLoadError(errorCode: Int, errorMsg: String) {
                    super.onAdLoadError(errorCode, errorMsg)
                    cancelTimeoutFallback()
                    cancelNoShowFallback()
                    // Frees the slot so the Go button can retry. The failure is not counted and
                    // the trigger stays the same.
                    adInFlight = false
                    // 广告加载失败时重新显示进度框
                    if (!finished && !isShowing) show()
                }

                override fun onVideoError(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onVideoError(adEcpmInfo, transId)
                    cancelTimeoutFallback()
                    // The no-show timer is not cancelled here. When it fires it only calls
                    // `show()` if the dialog is still hidden.
                    adInFlight = false
                    // 广告播放失败时重新显示进度框
                    if (!finished && !isShowing) show()
                }
            },
            App.isVip()
        )

        // Armed after the request is made. Both `onAdFinished` and a load error cancel it.
        scheduleNoShowFallback()
    }

    /**
     * 广告8s内没有机会展示，则弹出dialog
     */
    private fun scheduleNoShowFallback() {
        cancelNoShowFallback()
        noShowRunnable = Runnable {
            // Acts only if the ad never appeared, the task is still running and the dialog is
            // hidden.
            if (!adShown && !finished && !isShowing) {
                LogUtil.e(TAG, "scheduleNoShowFallback -> ad not shown, show dialog")
                adInFlight = false
                show()
            }
        }
        getMainHandler().postDelayed(noShowRunnable!!, AD_NO_SHOW_MILLIS)
    }

    /**
     * 广告播放了，但是没有回调，兜底
     */
    private fun scheduleTimeoutFallback(delayMillis: Long, adRewardArrived: () -> Boolean) {
        // Only one settle timer is pending at a time. Each reschedule drops the previous one.
        cancelTimeoutFallback()
        timeoutRunnable = Runnable {
            if (!adTaskFinished) {
                LogUtil.e(TAG, "scheduleTimeoutFallback -> no callback, force finish ad task")
                // Settles the ad through the same path as a close. Any later `onAdClose` is then
                // ignored.
                onAdFinished(adRewardArrived())
            }
        }
        getMainHandler().postDelayed(timeoutRunnable!!, delayMillis)
    }

    private fun cancelTimeoutFallback() {
        timeoutRunnable?.let { getMainHandler().removeCallbacks(it) }
        timeoutRunnable = null
    }

    private fun cancelNoShowFallback() {
        noShowRunnable?.let { getMainHandler().removeCallbacks(it) }
        noShowRunnable = null
    }

    /**
     * 一支广告结束时的收尾
     * 激励到账时，更新count+1，然后显示进度
     * 激励未到账时，不加数，弹出进度框
     *
     * @param adRewardArrived 激励是否到账
     */
    private fun onAdFinished(adRewardArrived: Boolean) {
        // 该支广告已收尾，防重复
        if (adTaskFinished || finished) return
        // Set before any other step, so a close and a timeout racing on the main handler settle
        // the ad only once.
        adTaskFinished = true
        adInFlight = false
        cancelTimeoutFallback()
        cancelNoShowFallback()

        // 如果激励未到账，也当作这次不成功了
        if (adRewardArrived) doneCount++

        LogUtil.d(TAG, "onAdFinished -> rewardArrived=$adRewardArrived, doneCount=$doneCount, taskCount=$taskCount")
        // Example with `taskCount` 3: the first and second watched ads refresh the dialog to 1/3
        // and 2/3, and the third calls `finishTask`.
        if (doneCount >= taskCount) {
            finishTask()
        } else {
            // 继续下一个广告
            if (isShowing) {
                // 刷新当前正在展示的进度dialog
                updateUI()
            } else {
                // 进度框未显示时重新弹出
                show()
            }
        }
    }

    private fun finishTask() {
        // Guards against a second report, for example from a fallback that fires after the task
        // has ended.
        if (finished) return
        finished = true
        adInFlight = false
        cancelTimeoutFallback()
        cancelNoShowFallback()

        if (isShowing) {
            // Runs through the overridden `dismiss()`, which cancels the fallbacks again.
            dismiss() // 进度已完成时，关闭dialog
        }
        // Called after dismissal, with the final count.
        onTaskFinished(doneCount)
    }

    /**
     * 刷新dialog
     */
    private fun updateUI() {
        // 显示规则： 当前是第 doneCount/taskCount 个
        binding.tvCount.text = "第${doneCount}/${taskCount} 个"
    }
}
