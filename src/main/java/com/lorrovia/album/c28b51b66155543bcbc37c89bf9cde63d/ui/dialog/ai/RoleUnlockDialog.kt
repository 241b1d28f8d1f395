/*
 * Shows an unlock prompt, centered and not cancelable, whose button can show task progress, plus a
 * think-again button and a native ad slot. Callers set the done count, the progress flag and the
 * listeners, then call show, which shows the dialog and requests the ad for this dialog's trigger.
 * The setters only store values, and initData builds the unlock button text from doneCount,
 * taskCount and showProgress. Unlock dismisses before running its listener, while think-again runs
 * its listener first.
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
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.RoleUnlockDialogBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * Task total used when the constructor is given no taskCount.
 */
private const val DEFAULT_TASK_COUNT = 3

class RoleUnlockDialog(
    context: Context,
    private val taskCount: Int = DEFAULT_TASK_COUNT,
    private val adsViewModel: AdsViewModel? = null
) : BaseDialog<RoleUnlockDialogBinding>(context, R.style.CenterDialog),
    View.OnClickListener {

    /**
     * Shown as the numerator of the progress text and not clamped against taskCount.
     */
    private var doneCount: Int = 0

    private var showProgress: Boolean = true

    private var onUnlockListener: (() -> Unit)? = null

    private var onThinkAgainListener: (() -> Unit)? = null

    /**
     * Has no effect on text that initData has already built, since nothing here refreshes the
     * button.
     */
    fun setDoneCount(count: Int): RoleUnlockDialog {
        this.doneCount = count
        return this
    }

    /**
     * When false, the button text leaves out the count, though doneCount and taskCount are still
     * stored.
     */
    fun setShowProgress(show: Boolean): RoleUnlockDialog {
        this.showProgress = show
        return this
    }

    fun setOnUnlockListener(listener: () -> Unit): RoleUnlockDialog {
        this.onUnlockListener = listener
        return this
    }

    fun setOnThinkAgainListener(listener: () -> Unit): RoleUnlockDialog {
        this.onThinkAgainListener = listener
        return this
    }

    override fun getViewBinding(inflater: LayoutInflater): RoleUnlockDialogBinding =
        RoleUnlockDialogBinding.inflate(inflater)

    override fun show() {
        super.show()
        showFeedAd()
    }

    /**
     * No ad is shown without a view model or a reachable Activity, and ownerActivity takes
     * priority over the context walk.
     */
    private fun showFeedAd() {
        val vm = adsViewModel ?: return
        val hostActivity = ownerActivity ?: context.findActivity() ?: return
        AdShowManager.showGlobalNativeAd(
            hostActivity,
            binding.nativeAdView,
            object :
                NativeAdStateDelegate(vm, AdTrigger.DIALOG_ROLE_UNLOCK_NATIVE.value) {},
            App.isVip()
        )
    }

    /**
     * Follows baseContext through ContextWrapper layers to the first Activity and returns null if
     * none is found.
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

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // With doneCount 1 and the default taskCount 3, the button reads "立即解锁 1/3"; with
        // showProgress false, it reads only "立即解锁".
        binding.btnUnlock.text = if (showProgress) "立即解锁 $doneCount/$taskCount" else "立即解锁"
    }

    override fun initClick() {
        binding.btnUnlock.setOnClickListener(this)
        binding.btnThinkAgain.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_unlock -> {
                // Dismisses before the unlock listener runs; think-again below does the reverse.
                dismiss()
                onUnlockListener?.invoke()
            }
            R.id.btn_think_again -> {
                onThinkAgainListener?.invoke()
                dismiss()
            }
        }
    }
}
