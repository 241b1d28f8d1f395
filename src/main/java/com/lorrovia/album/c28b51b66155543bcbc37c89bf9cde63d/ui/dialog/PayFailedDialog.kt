/*
 * Shows the payment-failed prompt in the UpdataDialog style, with its two buttons forwarding to a
 * TipListener that is set after construction. No click handler here calls dismiss, so whatever
 * closes the dialog has to come from the listener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogPayFailedBinding

/** An order that was not paid: "look" offers a reward ad instead, "close" gives up. The listener closes it. */
class PayFailedDialog(context: Context) : BaseDialog<DialogPayFailedBinding>(context, R.style.UpdataDialog) {
    /**
     * Null until setTipListener runs; the safe calls make the buttons do nothing until then.
     */
    private var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogPayFailedBinding = DialogPayFailedBinding.inflate(inflater)

    override fun initClick() {
        binding.look.setOnClickListener { tipListener?.look() }
        binding.close.setOnClickListener { tipListener?.close() }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

    interface TipListener {
        fun look()
        fun close()
    }
}
