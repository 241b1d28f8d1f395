/*
 * Shows a dialog with two name choices plus cancel and close controls. Each control dismisses the
 * dialog, and all but close then forward the tap to an optional TipListener. The constructor
 * strings fill the two labels, and every click handler is wired in initData. Because the listener
 * field is read only at tap time, setTipListener takes effect for any tap that comes after it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine

import android.content.Context
import android.view.LayoutInflater
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogChangeInfoBinding

class ChangeInfoDialog(
    private val context: Context,
    private val mName1: String,
    private val mName2: String
) : BaseDialog<DialogChangeInfoBinding>(context, R.style.UpdataDialog) {


    /**
     * Null until setTipListener runs, so taps before then only dismiss the dialog.
     */
    private var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater): DialogChangeInfoBinding {
        return DialogChangeInfoBinding.inflate(inflater)
    }

    override fun initData() {
        super.initData()

        // An empty string leaves the label's layout text in place instead of blanking it.
        if (mName1 != null && mName1 != "") {
            binding.name1.text = mName1
        }
        if (mName2 != null && mName2 != "") {
            binding.name2.text = mName2
        }

        // Each handler dismisses first and then calls the listener, so the callback runs after the
        // dismiss request.
        binding.name1.setOnClickListener {
            dismiss()
            tipListener?.name1()
        }
        binding.name2.setOnClickListener {
            dismiss()
            tipListener?.name2()
        }
        binding.cancel.setOnClickListener {
            dismiss()
            tipListener?.cancel()
        }
        // Close only dismisses and, unlike cancel, never reaches the listener.
        binding.close.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 设置 按钮 callback
     */
    fun setTipListener(tipListener: TipListener) {
        this.tipListener = tipListener
    }

    interface TipListener {
        fun name1()
        fun name2()
        fun cancel()
    }

}
