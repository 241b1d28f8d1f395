/*
 * Shows a search tip with a title, a message and three actions: close, look and sure. Each action
 * dismisses the dialog and then calls the matching TipListener method. setTipListener must be
 * called before any button is tapped, because the handlers use !! on the listener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogTipSearchBinding

class SearchTipDialog(
    private var context: Context,
    private var mTitle: String?,
    private var mContent: String?,
    private var mSure: String?,
    private var mClose: String?
) :
    BaseDialog<DialogTipSearchBinding>(context, R.style.UpdataDialog) {
    override fun getViewBinding(inflater: LayoutInflater): DialogTipSearchBinding {
        return DialogTipSearchBinding.inflate(inflater)
    }

    override fun initData() {
        binding.title.text = mTitle
        binding.content.text = mContent
        // A null mSure or mClose keeps the button text set by the layout.
        if (mSure != null) {
            binding.sure.text = mSure
        }
        if (mClose != null) {
            // mClose sets the text of the look button, not of the close button.
            binding.look.text = mClose
        }
        // Each handler dismisses the dialog before calling the listener.
        binding.close.setOnClickListener {
            dismiss()
            tipListener!!.close()
        }
        binding.look.setOnClickListener {
            dismiss()
            tipListener!!.look()
        }
        binding.sure.setOnClickListener {
            dismiss()
            tipListener!!.sure()
        }
    }

    /**
     * 点击事件接口
     */
    interface TipListener {
        fun close()

        fun look()

        fun sure()
    }

    /**
     * Set only through setTipListener.
     */
    private var tipListener: TipListener? = null


    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

}
