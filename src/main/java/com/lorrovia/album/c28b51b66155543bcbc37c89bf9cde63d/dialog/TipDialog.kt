package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogTipBinding

/**
 * A title, a message and two buttons: [sureText] labels the one that calls sure(), [closeText] the
 * one that calls close(); a null label keeps the layout's. Each button dismisses first.
 */
class TipDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val sureText: String? = null,
    private val closeText: String? = null
) : BaseDialog<DialogTipBinding>(context, R.style.UpdataDialog) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogTipBinding = DialogTipBinding.inflate(inflater)

    override fun initData() {
        binding.title.text = title
        binding.content.text = content
        sureText?.let { binding.sure.text = it }
        closeText?.let { binding.close.text = it }
    }

    override fun initClick() {
        binding.sure.setOnClickListener {
            dismiss()
            tipListener?.sure()
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

    interface TipListener {
        fun close()
        fun sure()
    }
}
