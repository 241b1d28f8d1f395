/*
 * Shows a centered retention dialog, which cannot be cancelled, stating how many membership days
 * the user has enjoyed. Each of its two buttons runs its listener and then dismisses the dialog.
 * The setters return the dialog so calls can be chained. setEnjoyedDays has to be called before
 * initData builds the text, otherwise the stored default of 0 is shown. Both buttons share one
 * click handler that dispatches on the view id.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.RefundRetainDialogBinding

/**
 * 退款意向弹窗（文本框，非全屏）
 *
 * 展示"已享受 X 天会员权益，继续使用吧~"；
 * - 点击【继续使用】：通过 [setOnContinueMemberListener] 回调通知上层并关闭弹窗。
 * - 点击【仍然退款】：通过 [setOnStillRefundListener] 回调通知上层并关闭弹窗。
 */
class RefundRetainDialog(
    context: Context
) : BaseDialog<RefundRetainDialogBinding>(context, R.style.CenterDialog),
    View.OnClickListener {

    private val TAG = "RefundRetainDialog"

    /** 已享受天数，由上层通过 [setEnjoyedDays] 传入 */
    private var enjoyedDays: Int = 0

    /** "继续使用"按钮回调 */
    private var onContinueMemberListener: (() -> Unit)? = null

    /** "仍然退款"按钮回调 */
    private var onStillRefundListener: (() -> Unit)? = null

    fun setOnContinueMemberListener(listener: () -> Unit): RefundRetainDialog {
        onContinueMemberListener = listener
        return this
    }

    fun setOnStillRefundListener(listener: () -> Unit): RefundRetainDialog {
        onStillRefundListener = listener
        return this
    }

    /** 传入已享受天数，用于提示文案 */
    fun setEnjoyedDays(days: Int): RefundRetainDialog {
        enjoyedDays = days
        return this
    }

    override fun getViewBinding(inflater: LayoutInflater): RefundRetainDialogBinding =
        RefundRetainDialogBinding.inflate(inflater)

    override fun initData() {
        setupCenterWindow()
        // 弹窗尺寸 300×340 dp
        val d = context.resources.displayMetrics.density
        // 300 and 340 dp are converted to pixels with the screen density. For example, density 3
        // gives 900×1020 px.
        window?.setLayout((300 * d).toInt(), (340 * d).toInt())
        // With outside taps and back press off, only the two buttons can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        binding.tvEnjoyedDays.text = "您已享受${enjoyedDays}天会员权益，继续使用吧~"
        LogUtil.d(TAG, "initData -> context=$context, enjoyedDays=$enjoyedDays")
    }

    override fun initClick() {
        // Both buttons go to this dialog's onClick, which tells them apart by id.
        binding.btnContinueMember.setOnClickListener(this)
        binding.btnStillRefund.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            R.id.btn_continue_member -> {
                onContinueMemberListener?.invoke()
                // The listener runs before dismiss. If no listener is set, the dialog simply
                // closes.
                dismiss()
            }
            R.id.btn_still_refund -> {
                onStillRefundListener?.invoke()
                dismiss()
            }
        }
    }
}
