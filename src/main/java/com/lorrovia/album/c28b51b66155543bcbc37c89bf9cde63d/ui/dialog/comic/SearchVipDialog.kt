/*
 * Shows a VIP prompt for search, sized to the full screen width and centred. It has a content
 * image and a close image; each one dismisses the dialog and then calls the lambda set through
 * setOnContentListener or setOnCloseListener. The window is sized in onCreate, and the click
 * handlers are set up in initData.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogSearchVipBinding

class SearchVipDialog(context: Context) :
    BaseDialog<DialogSearchVipBinding>(context,R.style.UpdataDialog) {

    /**
     * Both lambdas stay null unless set; a tap then only dismisses the dialog.
     */
    private var contentListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null

    fun setOnContentListener(listener: () -> Unit) {
        contentListener = listener
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogSearchVipBinding {
        return DialogSearchVipBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // The dialog window may be null; in that case the size and gravity keep their defaults.
        if (window != null) {
            val wm = window.windowManager
            val display = wm.defaultDisplay
            val point = Point()
            display.getSize(point)
            // The dialog spans the screen width, centred.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
        }
    }

    override fun initData() {
        // The dialog is dismissed first, then the content callback runs.
        binding.ivContent.setOnClickListener {
            dismiss()
            if (contentListener != null) {
                contentListener?.invoke()
            }
        }
        // The close image follows the same order: dismiss first, then the close callback.
        binding.ivClose.setOnClickListener {
            dismiss()
            if (closeListener != null) {
                closeListener?.invoke()
            }
        }
    }
}
