/*
 * Shows a recharge prompt, centered and not cancelable, with a price, two action buttons and a
 * native ad slot. Callers chain setPrice and the listener setters, then call show, which lets the
 * base dialog show and then requests the ad for this dialog's trigger. The price is kept in a
 * field and drawn by setupPrice. setupPrice sets the text, an asset font and a vertical gradient
 * shader, and the shader may wait for layout because it needs the view height. Each button runs
 * its listener and dismisses the dialog, in an order fixed per button.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.RoleRechargeDialogBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * Asset path of the price font; if loading fails, the text view keeps its current typeface.
 */
private const val PRICE_FONT_PATH = "DIN-BlackItalic.otf"

/** 价格颜色，线性渐变：起点 */
private const val PRICE_GRADIENT_START = 0xFFFF8F40.toInt()

/** 价格颜色，线性渐变：终点 */
private const val PRICE_GRADIENT_END = 0xFFFE482E.toInt()

class RoleRechargeDialog(
    context: Context,
    private val adsViewModel: AdsViewModel? = null
) : BaseDialog<RoleRechargeDialogBinding>(context, R.style.CenterDialog),
    View.OnClickListener {

    // Empty until setPrice is called, and an empty value is rendered as is.
    private var price: String = ""

    private var onExploreListener: (() -> Unit)? = null

    private var onThinkAgainListener: (() -> Unit)? = null

    // Stores the price and redraws at once when the dialog is already showing; otherwise the
    // stored value is used when initData calls setupPrice.
    fun setPrice(price: String): RoleRechargeDialog {
        this.price = price
        if (isShowing) setupPrice()
        return this
    }

    fun setOnExploreListener(listener: () -> Unit): RoleRechargeDialog {
        this.onExploreListener = listener
        return this
    }

    fun setOnThinkAgainListener(listener: () -> Unit): RoleRechargeDialog {
        this.onThinkAgainListener = listener
        return this
    }

    override fun getViewBinding(inflater: LayoutInflater): RoleRechargeDialogBinding =
        RoleRechargeDialogBinding.inflate(inflater)

    // Every call to show also calls showFeedAd, so showing the dialog again requests the ad again.
    override fun show() {
        super.show()
        showFeedAd()
    }

    // No ad is shown when no view model was passed or no Activity can be found; ownerActivity is
    // tried before walking the context chain. The delegate is an empty anonymous subclass carrying
    // the view model and this dialog's trigger value.
    private fun showFeedAd() {
        val vm = adsViewModel ?: return
        val hostActivity = ownerActivity ?: context.findActivity() ?: return
        AdShowManager.showGlobalNativeAd(
            hostActivity,
            binding.nativeAdView,
            object :
                NativeAdStateDelegate(vm, AdTrigger.DIALOG_ROLE_RECHARGE_NATIVE.value) {},
            App.isVip()
        )
    }

    // Unwraps ContextWrapper layers until it reaches an Activity; for example, a
    // ContextThemeWrapper around an Activity yields that Activity. A context that is neither a
    // wrapper nor an Activity ends the loop with null.
    private fun Context.findActivity(): Activity? {
        var ctx: Context? = this
        while (ctx != null) {
            if (ctx is Activity) return ctx
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        return null
    }

    override fun initData() {
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }

        // Outside taps and the back key cannot close the dialog, so only the two buttons dismiss
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setupPrice()
    }

    override fun initClick() {
        binding.btnExplore.setOnClickListener(this)
        binding.btnThinkAgain.setOnClickListener(this)
    }

    private fun setupPrice() {
        val tvPrice = binding.tvPrice
        tvPrice.text = price
        // createFromAsset throws when the asset is missing; runCatching turns that into null, so
        // the default font stays.
        val typeface = runCatching { Typeface.createFromAsset(context.assets, PRICE_FONT_PATH) }.getOrNull()
        if (typeface != null) tvPrice.typeface = typeface
        applyPricePaint()
    }

    /** 价格：自上而下线性渐变，#FF8F40 → #FE482E；未完成布局时等布局后再设置 */
    private fun applyPricePaint() {
        val tv = binding.tvPrice
        // Before layout the height is 0 and the gradient would span no distance, so building the
        // shader waits for the next layout pass.
        if (!tv.isLaidOut || tv.isLayoutRequested) {
            tv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    l: Int, t: Int, r: Int, b: Int,
                    oldL: Int, oldT: Int, oldR: Int, oldB: Int
                ) {
                    // The listener removes itself first, so the shader is built once and not on
                    // every later layout change.
                    v.removeOnLayoutChangeListener(this)
                    tv.paint.shader = LinearGradient(
                        0f, 0f, 0f, tv.height.toFloat(),
                        PRICE_GRADIENT_START, PRICE_GRADIENT_END,
                        Shader.TileMode.CLAMP
                    )
                    tv.invalidate()
                }
            })
            return
        }
        // The gradient runs top to bottom from y = 0 to the view height, and CLAMP keeps the end
        // colors beyond that range; in a 60 px tall view, the color at y = 30 is halfway between
        // start and end.
        tv.paint.shader = LinearGradient(
            0f, 0f, 0f, tv.height.toFloat(),
            PRICE_GRADIENT_START, PRICE_GRADIENT_END,
            Shader.TileMode.CLAMP
        )
        tv.invalidate()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_explore -> {
                // Explore dismisses before calling its listener, while Think Again below calls its
                // listener before dismissing.
                dismiss()
                onExploreListener?.invoke()
            }
            R.id.btn_think_again -> {
                onThinkAgainListener?.invoke()
                dismiss()
            }
        }
    }
}
