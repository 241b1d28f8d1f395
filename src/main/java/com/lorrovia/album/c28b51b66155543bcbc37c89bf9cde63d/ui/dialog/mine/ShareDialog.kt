/*
 * A centered dialog that shows a share link and, on confirm, sends it as plain text through the
 * Android share chooser before notifying an optional TipListener. The same listener receives the
 * banner container each time the dialog is shown.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogShareBinding

/**
 * Invitation: the app's download [url] to share. Sure opens the system share sheet with it, then calls
 * sure(); once shown, the listener gets the banner's container.
 */
class ShareDialog(context: Context, private val url: String) : BaseDialog<DialogShareBinding>(context, R.style.CenterDialog) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogShareBinding = DialogShareBinding.inflate(inflater)

    override fun initData() {
        binding.link.text = url
    }

    override fun initClick() {
        binding.sure.setOnClickListener {
            dismiss()
            // ACTION_SEND with text/plain and EXTRA_TEXT makes the url itself the shared message.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(send, "分享"))
            // Called as soon as the chooser is launched, not after anything has actually been
            // shared; no result comes back.
            tipListener?.sure()
        }
        binding.close.setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()
        // Runs on every show(), so showing the same instance again asks for a banner again.
        tipListener?.adsShow(binding.bannerAdView)
    }

    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

    interface TipListener {
        fun sure()
        fun adsShow(bannerAdView: FrameLayout)
    }
}
