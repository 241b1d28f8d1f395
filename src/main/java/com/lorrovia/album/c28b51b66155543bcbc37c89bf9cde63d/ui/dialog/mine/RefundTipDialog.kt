/*
 * Shows a full-width dialog that the user cannot cancel by tapping outside or pressing back, with
 * an optional resized icon, colored message text, a primary button and an optional secondary
 * button, and then loads a native ad into it. Constructor arguments fill the views in initData,
 * and initClick routes both buttons to onClick, which runs the matching callback and then
 * dismisses. Callbacks only take effect if set through the chainable setters before the click. The
 * ad step is skipped when no ads view model was given or no Activity can be reached from the
 * context.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogRefundTipBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * 退款提示/成功提示弹窗（支持自定义文案与按钮）。
 * 使用 BaseDialog + ViewBinding。
 */
class RefundTipDialog constructor(
    context: Context,
    /**
     * 共享的广告ViewModel（由外部传入）
     */
    private val adsViewModel: AdsViewModel?,
    private val content: String,
    private val primaryText: String,
    private val secondaryText: String? = null,
    @DrawableRes private val iconRes: Int? = null,
    private val iconSizeDp: Int = 56,
    private val contentTextColorRes: Int = R.color.black6,
    private val nativeTrigger: String,
) : BaseDialog<DialogRefundTipBinding>(context, R.style.CenterDialog), View.OnClickListener {

    /**
     * Stays null until a setter is called; a click with no listener still dismisses the dialog.
     */
    private var onPrimaryListener: (() -> Unit)? = null
    private var onSecondaryListener: (() -> Unit)? = null

    /**
     * Returns the dialog itself so both setters can be chained before show().
     */
    fun setOnPrimaryListener(listener: () -> Unit) = apply { onPrimaryListener = listener }
    fun setOnSecondaryListener(listener: () -> Unit) = apply { onSecondaryListener = listener }

    override fun getViewBinding(inflater: LayoutInflater): DialogRefundTipBinding =
        DialogRefundTipBinding.inflate(inflater)

    override fun initData() {
        setupCenterWindow()
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // 禁止点击空白处及返回键关闭弹窗
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        binding.apply {
            // 顶部图标
            ivIcon.apply {
                if (iconRes == null) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setImageResource(iconRes)
                    // Converts dp to pixels, for example 56 dp at density 3.0 gives 168 px; toInt
                    // drops any fraction.
                    val px = (iconSizeDp * context.resources.displayMetrics.density).toInt()
                    val lp = layoutParams
                    lp.width = px
                    lp.height = px
                    // Assigning layoutParams back makes the view apply the changed width and
                    // height.
                    layoutParams = lp
                }
            }

            // 文案
            tvContent.text = content
            tvContent.setTextColor(ContextCompat.getColor(context, contentTextColorRes))

            // 主/次按钮
            btnPrimary.text = primaryText
            btnSecondary.apply {
                // Both null and empty text hide the button, so an empty string gives a one-button
                // dialog.
                visibility = if (secondaryText.isNullOrEmpty()) View.GONE else View.VISIBLE
                text = secondaryText ?: ""
            }
        }
    }

    override fun initClick() {
        binding.btnPrimary.setOnClickListener(this)
        binding.btnSecondary.setOnClickListener(this)
    }

    /**
     * 弹窗显示后加载信息流广告
     */
    override fun show() {
        // The ad is requested only after super.show() has run.
        super.show()
        showFeedAd()
    }

    private fun showFeedAd() {
        adsViewModel?.let { viewModel ->
            val activity = ownerActivity ?: findActivity(context) ?: return
            AdShowManager.showGlobalNativeAd(
                activity = activity,
                container = binding.nativeAdView,
                delegate = object : NativeAdStateDelegate(viewModel, nativeTrigger) {},
                isVip = App.isVip(),
            )
        }
    }

    /**
     * Follows the baseContext chain until an Activity is found; a context that is not a
     * ContextWrapper ends the search with null, and tailrec turns the recursion into a loop.
     */
    private tailrec fun findActivity(ctx: Context?): Activity? = when (ctx) {
        is Activity -> ctx
        is ContextWrapper -> findActivity(ctx.baseContext)
        else -> null
    }

    override fun onClick(v: View?) {
        // Views with any other id, or a null view, are ignored.
        when (v?.id) {
            R.id.btn_primary -> {
                // The callback runs while the dialog is still showing, before dismiss().
                onPrimaryListener?.invoke()
                dismiss()
            }
            R.id.btn_secondary -> {
                onSecondaryListener?.invoke()
                dismiss()
            }
        }
    }
}
