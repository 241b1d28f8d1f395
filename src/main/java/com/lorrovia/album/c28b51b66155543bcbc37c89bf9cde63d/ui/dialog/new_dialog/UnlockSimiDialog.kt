/*
 * Full-screen yes/no dialog with two optional callbacks and no state of its own. Each button first
 * dismisses the dialog and then runs its callback. The dialog therefore closes even when that
 * callback is null, and the callback runs after the dismiss call.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog

import android.content.Context
import android.view.LayoutInflater

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.UnlockSimiDialogBinding

class UnlockSimiDialog(
    context: Context,
    private val onYes: (() -> Unit)? = null,
    private val onNo: (() -> Unit)? = null,
) : BaseDialog<UnlockSimiDialogBinding>(
    context, R.style.FullScreenDialog
) {

    override fun getViewBinding(inflater: LayoutInflater): UnlockSimiDialogBinding {
        return UnlockSimiDialogBinding.inflate(inflater)
    }

    override fun initClick() {
        super.initClick()
        binding.btnYes.setOnClickListener {
            // Dismiss comes first, so a null onYes still closes the dialog.
            dismiss()
            onYes?.invoke()
        }
        binding.btnNo.setOnClickListener {
            dismiss()
            onNo?.invoke()
        }
    }
}
