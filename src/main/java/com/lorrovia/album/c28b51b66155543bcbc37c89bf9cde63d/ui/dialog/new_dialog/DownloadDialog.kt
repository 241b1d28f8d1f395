/*
 * Shows a full-screen download prompt whose main image, set from bgRes in initData, is also the
 * start button. Each tap first dismisses the dialog and only then invokes onStart or onCancel. The
 * callbacks therefore run with the dialog already closing, and both may be null.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DownloadDialogBinding

class DownloadDialog(
    context: Context,
    private val bgRes: Int = R.drawable.fast_download,
    private val onStart: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null
) : BaseDialog<DownloadDialogBinding>(context, R.style.FullScreenDialog) {

    override fun getViewBinding(inflater: LayoutInflater): DownloadDialogBinding =
        DownloadDialogBinding.inflate(inflater)

    override fun initData() {
        super.initData()
        binding.download.setImageResource(bgRes)
    }

    override fun initClick() {
        super.initClick()
        binding.download.setOnClickListener {
            dismiss()
            onStart?.invoke()
        }
        binding.closeBtn.setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
    }

}
