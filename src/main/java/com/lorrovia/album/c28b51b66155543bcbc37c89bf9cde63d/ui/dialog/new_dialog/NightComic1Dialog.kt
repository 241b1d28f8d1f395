/*
 * Shows a full-screen dialog from DialogComicNight1Binding in which the whole body view acts as
 * the confirm target. Tapping body reports onClick and tapping close reports onClose to an
 * optional IClickListener, and both taps then dismiss. Once the dialog is shown, the nativeAdView
 * container goes to onShow.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogComicNight1Binding

class NightComic1Dialog(
    context: Context,
    private val listener: IClickListener? = null
) : BaseDialog<DialogComicNight1Binding>(context, R.style.FullScreenDialog) {

    interface IClickListener {
        fun onShow(feedContainer: ViewGroup)
        fun onClick()
        fun onClose()
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogComicNight1Binding {
        return DialogComicNight1Binding.inflate(inflater)
    }

    override fun initClick() {
        super.initClick()

        binding.body.setOnClickListener {
            listener?.onClick()
            dismiss()
        }

        // Both close and body dismiss the dialog, and only the reported callback differs, so a
        // listener can tell the two exits apart.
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
        // Runs after super.show(), so the container is handed over while the dialog is showing.
        listener?.onShow(binding.nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
    }

}
