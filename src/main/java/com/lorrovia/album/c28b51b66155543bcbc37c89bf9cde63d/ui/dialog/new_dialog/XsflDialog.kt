/*
 * Full-screen dialog with one main button, a close button and an ad container. Both buttons tell
 * the listener first and then dismiss the dialog, so the listener runs while the dialog is still
 * showing. After show, the listener gets nativeAdView to load an ad into. Every listener call uses
 * ?., so with no listener the buttons just close the dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogXsflBinding

class XsflDialog(
    context: Context,
    private val listener: IClickListener?=null
) : BaseDialog<DialogXsflBinding>(
    context, R.style.FullScreenDialog
) {
    override fun getViewBinding(inflater: LayoutInflater): DialogXsflBinding {
        return DialogXsflBinding.inflate(inflater)
    }

    override fun initData() {
        super.initData()
    }

    override fun initClick() {
        super.initClick()
        binding.btn.setOnClickListener {
            // The listener runs before dismiss(), the reverse of UnlockSimiDialog's order.
            listener?.onClick()
            dismiss()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    override fun show() {
        super.show()
        LogUtil.d("vipDialog show -> ")
        // Passes the ad container once super.show() has been called.
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
    }

    interface IClickListener {
        fun onClick()
        fun onClose()
        fun onShow(feedContainer: ViewGroup)
    }
}
