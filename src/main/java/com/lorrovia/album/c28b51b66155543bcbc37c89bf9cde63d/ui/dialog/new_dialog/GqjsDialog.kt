/*
 * Displays a full-screen dialog inflated from DialogGqjsBinding and relays its show, confirm and
 * close events to an optional IClickListener. The nativeAdView container is passed to onShow once
 * the dialog is shown. The btn view maps to onClick and the close view to onClose, and each call
 * is followed by dismiss.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogGqjsBinding

class GqjsDialog(
    context: Context,
    private val listener: IClickListener? = null
) : BaseDialog<DialogGqjsBinding>(context, R.style.FullScreenDialog) {
    interface IClickListener {
        /**
         * Unlike the sibling dialogs, this container parameter is nullable, so implementations
         * must accept a null ViewGroup even though show() passes binding.nativeAdView.
         */
        fun onShow(feedContainer: ViewGroup?)
        fun onClick()
        fun onClose()
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogGqjsBinding {
        return DialogGqjsBinding.inflate(inflater)
    }

    override fun initClick() {
        super.initClick()
        binding.btn.setOnClickListener {
            listener?.onClick()
            dismiss()
        }
        binding.close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun show() {
        super.show()
        LogUtil.d("vipDialog show -> ")
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
    }
}
