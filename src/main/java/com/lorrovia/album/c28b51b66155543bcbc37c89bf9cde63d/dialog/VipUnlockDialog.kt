package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogVipUnlockBinding

/**
 * Chapter unlock by several reward ads: [content] says how many are still to watch. "sure" asks for the next
 * ad and leaves the dialog open (the listener closes it once enough were watched); "close" gives up.
 */
class VipUnlockDialog(context: Context, private val content: String) :
    BaseDialog<DialogVipUnlockBinding>(context, R.style.UpdataDialog) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogVipUnlockBinding = DialogVipUnlockBinding.inflate(inflater)

    override fun initData() {
        binding.content.text = content
    }

    override fun initClick() {
        binding.sure.setOnClickListener { tipListener?.sure() }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setContent(text: String) {
        binding.content.text = text
    }

    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

    interface TipListener {
        fun close()
        fun sure()
    }
}
