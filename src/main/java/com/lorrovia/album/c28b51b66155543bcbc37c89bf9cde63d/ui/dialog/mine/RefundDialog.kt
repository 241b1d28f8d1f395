/*
 * Shows a bottom refund-preview dialog that cannot be cancelled. initData fills in the title,
 * subtitle, amount, an optional calculation line, and the channel, arrival and order texts from
 * RefundPreviewData, using local strings when a field is null. Each show() call also tries to load
 * a native ad into the dialog. The 是 button runs onThinkAgainListener and closes the dialog. The 否
 * button goes through onDeclineRefund, which may show RefundAdDialog before it runs
 * onSubmitListener. Listeners are read when a button is tapped, so they must be set before the
 * user taps.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.RefundPreviewData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogRefundBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import java.math.BigDecimal

/**
 * 退款提示弹窗（屏幕底部文字框）
 *
 * - refundType=1：隐藏计算明细
 * - 其他 refundType：显示金额 + 计算明细
 * - 点击"是" → 触发 onThinkAgainListener
 * - 点击"否" → 满足条件时先观看激励广告，完成后触发 onSubmitListener
 */
class RefundDialog(
    context: Context,
    private val preview: RefundPreviewData,
    private val adsViewModel: AdsViewModel? = null,
    private val loadingDialog: Dialog? = null,
    private val adEnabled: Boolean = false,
    private val adCount: Int = 0
) : BaseDialog<DialogRefundBinding>(context, R.style.BottomDialog) {

    private val TAG = "RefundDialog"

    /** 点击"否"后回调（需看广告时在广告完成后触发） */
    private var onSubmitListener: (() -> Unit)? = null

    /** 点击"是"时回调 */
    private var onThinkAgainListener: (() -> Unit)? = null

    /**
     * Both back press and outside taps are turned off, so the dialog closes only through the
     * button handlers.
     */
    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogRefundBinding =
        DialogRefundBinding.inflate(inflater)

    override fun initData() {
        setupBottomWindow()

        // refundType 1 selects the full-refund subtitle fallback and hides the calculation row.
        val isNoFee = preview.refundType == 1

        // 标题 / 副标题（接口优先，否则本地兜底）
        binding.tvTitle.text = preview.dialogTitle ?: "退款申请"
        binding.tvSubtitle.text = preview.dialogSubTitle
            ?: if (isNoFee) {
                "检测到您未使用任何会员权益，如确认退款，退款金额将全部退回，是否继续享受会员权益？"
            } else {
                "您已使用会员权益，如确认退款，退款金额将按未使用天数计算，是否继续享受会员权益？"
            }

        // 金额
        binding.tvAmount.text = "¥${formatMoney(preview.refundAmount)}"

        // 计算明细：仅 refundType 不为 1 时显示
        if (isNoFee) {
            binding.rowCalc.visibility = View.GONE
        } else {
            // For other refund types the row still stays hidden when every part is absent. For
            // example, totalDays null, usedDays 0 and dailyPrice null give an empty string.
            val detail = buildCalcDetail(preview)
            if (detail.isNotEmpty()) {
                binding.tvCalcDetail.text = detail
                binding.rowCalc.visibility = View.VISIBLE
            } else {
                binding.rowCalc.visibility = View.GONE
            }
        }

        // Button texts are set in code: btnSubmit shows 是 and btnThinkAgain shows 否.
        binding.btnSubmit.text = "是"
        binding.btnThinkAgain.text = "否"

        binding.tvRefundMethod.text = preview.refundChannelTips ?: "原路退回（微信）"
        binding.tvArrivalTime.text = preview.arrivalTips ?: "审核后1-2工作日"
        // A null orderNo leaves this text blank rather than hiding it.
        binding.tvOrderNo.text = preview.orderNo ?: ""
    }

    override fun initClick() {
        // 点击"是"（btn_submit）：触发 onThinkAgainListener
        binding.btnSubmit.setOnClickListener {
            onThinkAgainListener?.invoke()
            dismiss()
        }
        // 点击"否"（btn_think_again）：广告满足时先看广告，否则直接走后续流程
        binding.btnThinkAgain.setOnClickListener {
            onDeclineRefund()
        }
    }

    override fun show() {
        // The ad request runs on every show() call, so showing the same dialog again requests the
        // ad again.
        super.show()
        showFeedAd()
    }

    /**
     * 加载贴底原生广告；无 adsViewModel 或找不到所属 Activity 时不加载。
     */
    private fun showFeedAd() {
        val vm = adsViewModel ?: return
        // ownerActivity is preferred. Otherwise the context is unwrapped to find an Activity, and
        // the ad is skipped if none is found.
        val activity = ownerActivity ?: findActivity(context) ?: return
        AdShowManager.showGlobalNativeAd(
            activity,
            binding.nativeAdView,
            object : NativeAdStateDelegate(vm, AdTrigger.DIALOG_REFUND_NATIVE.value) {},
            App.isVip()
        )
    }

    /**
     * Follows baseContext links until it reaches an Activity. It returns null once a context that
     * is neither an Activity nor a ContextWrapper is reached.
     */
    private fun findActivity(start: Context?): Activity? {
        var ctx: Context? = start
        while (ctx != null) {
            if (ctx is Activity) return ctx
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * 点击"否"（btn_think_again）：
     *  - 退款金额 ≤ 0：提示暂无可退金额，不触发后续流程、不加载广告
     *  - 满足看广告条件：先展示广告弹窗，完成后再触发后续流程
     *  - 否则：跳过广告，直接进入后续流程
     */
    private fun onDeclineRefund() {
        // A zero or negative amount stops here: no listener runs, no ad is shown and the dialog
        // stays open.
        if (preview.refundAmount <= 0) {
            Toast.makeText(
                context,
                "您的权益已使用完毕，无剩余可退金额。若有疑问，可联系客服咨询。",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // All four conditions must hold. For example, adCount 0 skips the ad even when adEnabled
        // is true.
        val showAdTask = adsViewModel != null && adEnabled && adCount > 0 && App.isNoRisk()
        if (showAdTask) {
            // 弹出广告提示弹窗，广告完成后回调 onSubmitAfterAd -> 触发后续流程
            RefundAdDialog(context, adsViewModel!!, loadingDialog, adCount)
                .setOnSubmitAfterAdListener {
                    // This dialog stays open while RefundAdDialog is shown. It runs
                    // onSubmitListener and closes only when that dialog's callback fires.
                    onSubmitListener?.invoke()
                    dismiss()
                }.show()
        } else {
            // showAdTask is always false in this branch.
            LogUtil.d(TAG, "onDeclineRefund -> skip ad task, showAdTask=$showAdTask")
            // 无需广告，直接进入后续流程并关闭弹窗
            onSubmitListener?.invoke()
            dismiss()
        }
    }

    /** 拼接计算明细：总天数 / 已使用天数 / 日均价 */
    private fun buildCalcDetail(preview: RefundPreviewData): String {
        // Each part after the first is prefixed with "，". For example, totalDays 30, usedDays 5
        // and dailyPrice 0.5 give "会员总天数 30天，已使用 5天，日均价 ¥0.5".
        val sb = StringBuilder()
        preview.totalDays?.let {
            sb.append("会员总天数 ${it}天")
        }
        if (preview.usedDays > 0) {
            sb.append("，已使用 ${preview.usedDays}天")
        }
        preview.dailyPrice?.let {
            sb.append("，日均价 ¥${formatMoney(it)}")
        }
        return sb.toString()
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setOnSubmitListener(listener: () -> Unit) {
        onSubmitListener = listener
    }

    fun setOnThinkAgainListener(listener: () -> Unit) {
        onThinkAgainListener = listener
    }
}

/** 金额格式化：去掉末尾多余的 0，null 返回空串 */
private fun formatMoney(value: Double?): String {
    if (value == null) {
        return ""
    }
    // valueOf uses the double's shortest string form, so 12.50 becomes "12.5". 100.0 strips to
    // 1E+2, and toPlainString turns that back into "100".
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
}
