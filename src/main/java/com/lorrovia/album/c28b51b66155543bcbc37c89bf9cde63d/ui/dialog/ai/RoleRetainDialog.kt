/*
 * Shows a retain prompt, centered and not cancelable, with a background image, an enter button, a
 * close button and a native ad slot. Callers set the listeners and call show, which shows the
 * dialog and then requests the ad for this dialog's trigger when a view model and a host Activity
 * exist. Tapping the background or the enter button only runs the enter listener and leaves the
 * dialog open. The close button runs its listener and then dismisses.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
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
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.RoleRetainDialogBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class RoleRetainDialog(
    context: Context,
    private val adsViewModel: AdsViewModel? = null
) : BaseDialog<RoleRetainDialogBinding>(context, R.style.CenterDialog),
    View.OnClickListener {

    private var onEnterListener: (() -> Unit)? = null
    private var onCloseListener: (() -> Unit)? = null

    fun setOnEnterListener(listener: () -> Unit): RoleRetainDialog {
        this.onEnterListener = listener
        return this
    }

    fun setOnCloseListener(listener: () -> Unit): RoleRetainDialog {
        this.onCloseListener = listener
        return this
    }

    override fun getViewBinding(inflater: LayoutInflater): RoleRetainDialogBinding =
        RoleRetainDialogBinding.inflate(inflater)

    override fun show() {
        super.show()
        showFeedAd()
    }

    /**
     * Skips the ad when no view model was given or no Activity is reachable through ownerActivity
     * or the context chain.
     */
    private fun showFeedAd() {
        val vm = adsViewModel ?: return
        val hostActivity = ownerActivity ?: context.findActivity() ?: return
        AdShowManager.showGlobalNativeAd(
            hostActivity,
            binding.nativeAdView,
            object :
                NativeAdStateDelegate(vm, AdTrigger.DIALOG_ROLE_RETAIN_NATIVE.value) {},
            App.isVip()
        )
    }

    /**
     * Follows baseContext through ContextWrapper layers and returns the first Activity, or null
     * once it reaches a context that is not a wrapper.
     */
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

        // The back key and outside taps cannot dismiss the dialog, which leaves the close button
        // as the only dismiss path in this class.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun initClick() {
        binding.imgBg.setOnClickListener(this)
        binding.btnEnter.setOnClickListener(this)
        binding.btnClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Neither target dismisses, so the enter listener has to dismiss if the dialog should
            // close; each tap invokes the listener again.
            R.id.img_bg, R.id.btn_enter -> {
                onEnterListener?.invoke()
            }
            R.id.btn_close -> {
                onCloseListener?.invoke()
                dismiss()
            }
        }
    }
}
