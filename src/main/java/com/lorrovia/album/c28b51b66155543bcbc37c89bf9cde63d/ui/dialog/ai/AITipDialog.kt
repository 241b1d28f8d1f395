package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogAiTipBinding

/**
 * The AI chat's "watch an ad" tip. The ad button answers [AITipListener.submit], or [AITipListener.sure] in the
 * mixed ad/SDK form ([withSdk]), whose second button ([AITipListener.cancel]) leads to the earn tab. Each button
 * closes the dialog first.
 */
class AITipDialog(
    context: Context,
    private val listener: AITipListener,
    private val withSdk: Boolean = false
) : BaseDialog<DialogAiTipBinding>(context, R.style.CenterDialog) {

    interface AITipListener {
        fun close()
        fun onShow(feedContainer: ViewGroup?)
        fun submit() {}
        fun cancel() {}
        fun sure() {}
        /** A fully watched ad, counted through [addAdsNum]. */
        fun lookAdsSuccess(adEcpmInfo: AdEcpmInfo?) {}
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogAiTipBinding.inflate(inflater)

    override fun show() {
        super.show()
        listener.onShow(binding.nativeAdView)
    }

    override fun initData() {
        setupCenterWindow()
        binding.btnSdk.visibility = if (withSdk) View.VISIBLE else View.GONE
    }

    override fun initClick() {
        binding.btnAd.setOnClickListener {
            dismiss()
            if (withSdk) listener.sure() else listener.submit()
        }
        binding.btnSdk.setOnClickListener {
            dismiss()
            listener.cancel()
        }
        binding.btnClose.setOnClickListener {
            dismiss()
            listener.close()
        }
    }

    /** Counts a fully watched ad: the listener restores the chat with it. */
    fun addAdsNum(adEcpmInfo: AdEcpmInfo?) = listener.lookAdsSuccess(adEcpmInfo)
}
